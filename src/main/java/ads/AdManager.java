package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import ads.helper.AdLoadListener;

import kit.shared.core.modules.ads.AdSettings;

/**
 * Loads ads through the Google Mobile Ads SDK (here its stand-in in stubs/, which fills nothing).
 */
public class AdManager {
    /**
     * Null until init runs; init only stores the config and leaves the context unused.
     */
    public static AdSettings.MediationConfig mediationConfig;

    public static void init(Context context, AdSettings.MediationConfig config) {
        mediationConfig = config;
    }

    /** Reports the loaded banner through onAdLoaded, or onAdFailed when no ad comes. */
    public static void loadAd(Context context, String adUnitId, AdLoadListener listener) {
        // A new AdView for each call, handed to the listener, which decides where it is shown;
        // nothing here adds it to a layout.
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is dropped, so the listener only learns that the load failed.
                listener.onAdFailed();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Told when a rewarded ad earns its reward (null: nobody). */
    public static AdCallback rewardCallback;

    /**
     * Reports a native ad through onAdLoaded, or onAdFailed when none comes. The SDK stand-in has
     * no native ads, so the answer is always onAdFailed, given later as the SDK would.
     */
    public static void loadNativeAd(Activity activity, AdRequest request, AdLoadListener listener) {
        // Posted rather than called at once, so the listener never runs before loadNativeAd
        // returns, as with an asynchronous load.
        new Handler(Looper.getMainLooper()).post(listener::onAdFailed);
    }

    /**
     * Replaces any earlier callback; the context is unused.
     */
    public static void setRewardCallback(Context context, AdCallback callback) {
        rewardCallback = callback;
    }

    /**
     * Shows the preloaded rewarded ad: onRewarded, then rewardCallback.onAdLoaded(true) once the
     * reward is earned. The SDK stand-in loads no rewarded ad, so this answers onNotLoaded.
     */
    public static void showRewardedAd(Activity activity, AdRewardCallback callback) {
        callback.onNotLoaded();
    }
}
