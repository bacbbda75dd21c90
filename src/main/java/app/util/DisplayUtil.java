package app.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen metrics stored once by setup (the launcher's onCreate); all read 0 before it runs.
 */
public class DisplayUtil {

    public static int width;
    public static int height;
    public static int screenWidth;
    public static int screenHeight;
    public static int panelHeight;
    public static int headerHeight;

    /**
     * The metrics are read only when this runs. Later rotations or size changes are not seen until
     * setup runs again.
     */
    public static void setup(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        screenWidth = width;
        screenHeight = height;
        // The sticker panel shows three rows of its five-column grid; the header is 48 dp.
        panelHeight = width * 3 / 5;
        // For example, 48 dp at density 3 is 144 px.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, metrics);
    }

    public static int getPanelHeight() {
        return panelHeight;
    }

    public static int getHeaderHeight() {
        return headerHeight;
    }
}
