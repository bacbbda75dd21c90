package app.core.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Prepares an activity's window: full screen, so the layout gets the whole display height the
 * activity measures against.
 */
public class WindowHelper {

    public static void setup(Activity activity) {
        // Flag and mask are the same, so only the full-screen bit changes.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
