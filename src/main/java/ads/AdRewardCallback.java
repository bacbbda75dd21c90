package ads;

/**
 * Answer to AdManager.showRewardedAd: the ad was shown and earned its reward, or no ad was loaded.
 */
public interface AdRewardCallback {

    void onRewarded();

    /**
     * Called instead of onRewarded when no rewarded ad was ready to show.
     */
    void onNotLoaded();
}
