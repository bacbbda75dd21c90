/*
 * Writes a message to Android's debug log under the given tag.
 */
package app.util;

import android.util.Log;

/**
 * Debug log.
 */
public class LogHelper {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
