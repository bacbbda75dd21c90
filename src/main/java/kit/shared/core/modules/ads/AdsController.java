/*
 * Singleton that keeps the first context it was given and, once an AdConfig is set, asks AdManager
 * for an interstitial under AdKeys.interstitialKey. The load callback stores the ad in
 * interstitial, or clears that field on failure.
 */
package kit.shared.core.modules.ads;

import android.content.Context;

import ads.AdManager;
import ads.helper.AdLoadListener;

/**
 * Preloads the interstitial with the registered key, as the config allows.
 */
public class AdsController {
    public static AdsController instance;

    public Context context;
    public AdSettings.AdConfig config;
    public Object interstitial;

    public AdsController(Context context) {
        this.context = context;
    }

    public static AdsController getInstance(Context context) {
        if (instance == null) {
            instance = new AdsController(context);
        }
        return instance;
    }

    public void setConfig(AdSettings.AdConfig config) {
        this.config = config;
    }

    /**
     * config must have been set through setConfig before this is called.
     */
    public void load() {
        if (!config.interstitialEnabled) {
            return;
        }
        AdManager.loadAd(context, AdKeys.interstitialKey, new AdLoadListener() {
            @Override
            public void onAdFailed() {
                // A failed load drops any earlier ad, so a stale one is not kept.
                interstitial = null;
            }

            @Override
            public void onAdLoaded(Object ad) {
                interstitial = ad;
            }
        });
    }
}
