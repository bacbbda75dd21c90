package app.core.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Records a named event. No analytics backend is in the build, so events only go to the log.
 */
public class Analytics {

    /**
     * Writes one debug log line under the tag Analytics and does not use the context.
     */
    public static void logEvent(Context context, String event) {
        Log.d("Analytics", event);
    }
}
