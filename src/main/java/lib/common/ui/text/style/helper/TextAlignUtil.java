package lib.common.ui.text.style.helper;

import android.graphics.Paint;

/**
 * Maps a paint's text alignment to the editor's alignment number.
 */
public class TextAlignUtil {

    /** 0 left, 1 centre, 2 right. */
    public static int getAlignment(Paint paint) {
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            return 1;
        }
        if (paint.getTextAlign() == Paint.Align.RIGHT) {
            return 2;
        }
        // Left and any other alignment map to 0.
        return 0;
    }
}
