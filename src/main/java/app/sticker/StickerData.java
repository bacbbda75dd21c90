/*
 * Holds one sticker's transform matrix, which callers change in place.
 */
package app.sticker;

import android.graphics.Matrix;

/**
 * A sticker's canvas transform.
 */
public class StickerData {

    public Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }
}
