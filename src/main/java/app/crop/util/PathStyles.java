/*
 * Static outline style; strokeColor copies pathColor once, at class load, so a later change to
 * pathColor does not reach it.
 */
package app.crop.util;

import android.graphics.DashPathEffect;

/**
 * Dash pattern and colour of cut outlines.
 */
public class PathStyles {

    public static int pathColor = 0xFFE53935;
    public static int strokeColor = pathColor;

    public static DashPathEffect createPathEffect() {
        // Each call returns a new effect: 20 pixels drawn, 10 skipped, starting at phase 0.
        return new DashPathEffect(new float[]{20f, 10f}, 0f);
    }

    public static DashPathEffect dashEffect() {
        return createPathEffect();
    }
}
