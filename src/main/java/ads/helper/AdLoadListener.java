package ads.helper;

/**
 * Result of an ad load: the loaded ad (a banner AdView or a UnifiedNativeAd), or failure.
 */
public interface AdLoadListener {
    void onAdFailed();

    /**
     * From AdManager.loadAd this is always the AdView it created.
     */
    void onAdLoaded(Object ad);
}
