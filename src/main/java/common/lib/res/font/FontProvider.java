/*
 * Lazily creates one FontProvider, whose typeface is read from an asset file, and hands that same
 * instance to every caller.
 */
package common.lib.res.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's main typeface once.
 */
public class FontProvider {

    private static FontProvider instance;

    public Typeface typeface;

    private FontProvider(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NanamiPro-Normal.otf");
    }

    public static FontProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton does not keep the caller's activity
            // alive.
            instance = new FontProvider(context.getApplicationContext());
        }
        return instance;
    }
}
