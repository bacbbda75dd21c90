package lib.common.ui.text.style.helper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads typefaces from the app's assets.
 */
public class FontLoader {

    /** The typeface of the font file at assetPath, or null when it can't be loaded. */
    public static Typeface loadTypeface(Context context, String assetPath) {
        try {
            return Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
