/*
 * Scales a bitmap by one factor so that it fits inside maxW by maxH.
 */
package app.crop.util;

import android.graphics.Bitmap;

/**
 * Fits a bitmap inside a box, keeping its aspect ratio.
 */
public class BitmapScaler {

    public static Bitmap scaleToFit(Bitmap bitmap, int maxW, int maxH) {
        // The smaller ratio makes both sides fit, and it can exceed 1, so small bitmaps are
        // enlarged. Example: 400x200 into 100x100 gives 0.25, so 100x50.
        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        // Each side is kept at least 1 pixel, because createScaledBitmap rejects zero sizes.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scale(Bitmap bitmap, int maxW, int maxH) {
        return scaleToFit(bitmap, maxW, maxH);
    }
}
