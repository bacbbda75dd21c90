package app.util;

import art.luxury.mainHome.AppController;

/**
 * Network state without a Context argument: asks through the application.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        // Uses the application as the Context, so it works without an activity.
        return BitmapRecycler.isNetworkAvailable(AppController.getInstance());
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }
}
