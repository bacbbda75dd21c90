package ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import ads.helper.AdLoadListener;

import kit.shared.core.modules.ads.AdSettings;

/**
 * Loads ads through the Google Mobile Ads SDK (here its stand-in in stubs/, which fills nothing).
 */
public class AdManager {
    public static AdSettings.MediationConfig mediationConfig;

    public static void init(Context context, AdSettings.MediationConfig config) {
        mediationConfig = config;
    }

    /** Reports the loaded banner through onAdLoaded, or onAdFailed when no ad comes. */
    public static void loadAd(Context context, String adUnitId, AdLoadListener listener) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdFailed();
            }
        });
        adView.a(new AdRequest.Builder().a());
    }
}
