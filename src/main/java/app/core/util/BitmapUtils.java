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
        // CENTER keeps the aspect ratio and centres the bitmap in the area.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    /** scaleSource maps the full-size photo to its shown view; the result turns shown lengths into full-size ones. */
    public static float getRatio(Matrix scaleSource) {
        float[] values = new float[9];
        scaleSource.getValues(values);
        // Only the X scale is read, so the matrix is taken to scale evenly. For example, a 4000 px
        // photo shown at 1000 px has scale 0.25, which gives a ratio of 4.
        return 1f / values[Matrix.MSCALE_X];
    }

    /** A copy of the bitmap softened by three box-blur passes of the given radius (close to a Gaussian). */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // a wide blur is made on a smaller copy (at most radius 4 there) and scaled back up
        int step = radius / 4;
        if (step > 1) {
            Bitmap small = blur(Bitmap.createScaledBitmap(bitmap, Math.max(1, w / step), Math.max(1, h / step), true), radius / step);
            return Bitmap.createScaledBitmap(small, w, h, true);
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius of 0 or less returns an unblurred ARGB_8888 copy.
        if (radius > 0) {
            int[] temp = new int[w * h];
            for (int pass = 0; pass < 3; pass++) {
                // The horizontal pass writes into temp and the vertical pass writes back into
                // pixels, so the result is in pixels after each pair.
                boxBlur(pixels, temp, w, h, radius, 1, w);
                boxBlur(temp, pixels, h, w, radius, w, 1);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Running-sum box blur of `lines` lines of `length` pixels; pixel i of line l is at l * lineStride + i * step. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStride) {
        int div = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStride;
            int a = 0, r = 0, g = 0, b = 0;
            // Positions past an edge repeat the edge pixel; for example, i = -2 reads pixel 0.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + Math.min(Math.max(i, 0), length - 1) * step];
                // >>> keeps the alpha in 0..255 instead of sign-extending it.
                a += p >>> 24; r += (p >> 16) & 255; g += (p >> 8) & 255; b += p & 255;
            }
            for (int i = 0; i < length; i++) {
                // Each pixel is written before the window slides on, and the window then adds the
                // next pixel and drops the oldest.
                out[base + i * step] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | b / div;
                int add = in[base + Math.min(i + radius + 1, length - 1) * step];
                int drop = in[base + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 255) - ((drop >> 16) & 255);
                g += ((add >> 8) & 255) - ((drop >> 8) & 255);
                b += (add & 255) - (drop & 255);
            }
        }
    }
}
