package app.util;

import android.content.Context;

/**
 * Network state without a Context argument.
 */
public class NetworkUtil {

    // The application context, set once by init(Context) from AppController.onCreate.
    public static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable() {
        return BitmapRecycler.isNetworkAvailable(appContext);
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }
}
