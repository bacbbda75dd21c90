/*
 * Builds an android.graphics.ColorMatrix for one of the type constants. NONE, or any unknown type,
 * falls to default and keeps the identity matrix, so colours pass through unchanged.
 */
package lib.filter.base.option;

import android.graphics.ColorMatrix;

/**
 * The colour matrix of one filter, chosen by type: 0 leaves the colours as they are.
 */
public class FilterOption {
    public static final int NONE = 0, MONO = 1, SEPIA = 2, WARM = 3, COOL = 4, VIVID = 5, FADE = 6, INVERT = 7;

    public final int type;

    public FilterOption(int type) {
        this.type = type;
    }

    public ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case MONO:
                // Saturation 0 turns every pixel into a grey.
                matrix.setSaturation(0);
                break;
            case SEPIA:
                matrix.set(new float[]{0.393F, 0.769F, 0.189F, 0, 0, 0.349F, 0.686F, 0.168F, 0, 0, 0.272F, 0.534F, 0.131F, 0, 0, 0, 0, 0, 1, 0});
                break;
            case WARM:
                // Scales red up and blue down; e.g. red 200 becomes 240 and blue 200 becomes 150,
                // with results clamped at 255.
                matrix.setScale(1.2F, 1.0F, 0.75F, 1);
                break;
            case COOL:
                matrix.setScale(0.75F, 0.95F, 1.25F, 1);
                break;
            case VIVID:
                matrix.setSaturation(1.8F);
                break;
            case FADE:
                // Each colour channel becomes 0.7c + 60, so 0 gives 60 and 255 gives 238.5 and
                // contrast drops.
                matrix.set(new float[]{0.7F, 0, 0, 0, 60, 0, 0.7F, 0, 0, 60, 0, 0, 0.7F, 0, 60, 0, 0, 0, 1, 0});
                break;
            case INVERT:
                // Each colour channel becomes 255 - c; alpha is untouched.
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            default:
                break;
        }
        return matrix;
    }
}
