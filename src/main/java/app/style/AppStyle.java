package app.style;

import android.graphics.Typeface;

import art.luxury.mainHome.AppController;

import luxury.art.heart.camera.selfie.R;

/**
 * Holds the default text size of 40; the static block runs once, the first time this class is
 * used.
 */
public class AppStyle {
    public static float defaultSize = 40f;

    // Loads the font and the white colour when the class is initialised; the results are not kept.
    static {
        Typeface.createFromAsset(AppController.getInstance().getAssets(), "font_text/ahundredmiles.ttf");
        AppController.getInstance().getResources().getColor(R.color.white);
    }
}
