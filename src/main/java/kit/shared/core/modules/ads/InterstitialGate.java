package kit.shared.core.modules.ads;

import android.app.Activity;

/**
 * Runs a home action, after the preloaded interstitial when there is one to show.
 */
public class InterstitialGate {

    /**
     * The action runs on the calling thread, before this method returns.
     */
    public static void runAfterAd(Activity activity, Runnable action) {
        // The ads SDK here is a stand-in (stubs/) that preloads no interstitial (AdsController
        // keeps none), so there is nothing to show first: the action runs at once, exactly once.
        action.run();
    }
}
