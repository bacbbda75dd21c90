package app.core.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Matrix helpers for fitting bitmaps into views.
 */
public class BitmapUtils {

    /** Fit-centre matrix of the bitmap in a width x height area. */
    public static Matrix getFitMatrix(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    /** scaleSource maps the full-size photo to its shown view; the result turns shown lengths into full-size ones. */
    public static float getRatio(Matrix scaleSource) {
        float[] values = new float[9];
        scaleSource.getValues(values);
        return 1f / values[Matrix.MSCALE_X];
    }
}
