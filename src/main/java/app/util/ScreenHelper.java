package app.util;

import android.app.Activity;

/**
 * Refreshes the activity's screen after its layout or state changed.
 */
public class ScreenHelper {

    public static void refresh(Activity activity) {
        // This only requests a new layout pass of the whole window.
        activity.getWindow().getDecorView().requestLayout();
    }
}
