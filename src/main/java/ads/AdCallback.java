package ads;

/**
 * Told how a rewarded ad ended: rewarded is true when the user earned the reward.
 */
public interface AdCallback {

    /**
     * Called when a rewarded ad ends; false means the reward was not earned.
     */
    void onAdLoaded(boolean rewarded);
}
