package media.photo.kit.editor.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapRotator {

    /**
     * Returns the bitmap turned clockwise by the given degrees, or null when there is no memory for
     * the turned copy.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            // A new bitmap sized to the turned bounds: 90 degrees makes 400×300 into 300×400;
            // filtering smooths the result.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
