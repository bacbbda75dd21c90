/*
 * Static tables for the effect panel plus a few memory and screen helpers. overlayIds has 23
 * entries and textureIds 13; textureModes is read alongside textureIds by index and also has 13
 * entries. limitDisabled is false until loadResources runs.
 */
package app.data;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.helper.PremiumChecker;

import luxury.art.heart.camera.selfie.R;

/**
 * The effect panel's art (drawable ids, index 0 = none), the texture blend modes and the premium
 * unlock of the items past the free ones.
 */
public class EffectData {
    /**
     * Plain codes used only by this table, not Android's PorterDuff values.
     */
    public static final int MODE_SCREEN = 0, MODE_MULTIPLY = 1, MODE_OVERLAY = 2;

    /**
     * Index 0 holds 0, which is never a valid resource id, so nothing is loaded for it.
     */
    public static int[] overlayIds = {0, R.drawable.light_01, R.drawable.light_02, R.drawable.light_03,
            R.drawable.light_04, R.drawable.light_05, R.drawable.light_06, R.drawable.light_07,
            R.drawable.light_08, R.drawable.light_09, R.drawable.light_10, R.drawable.light_11,
            R.drawable.light_12, R.drawable.light_13, R.drawable.light_14, R.drawable.light_15,
            R.drawable.light_16, R.drawable.light_17, R.drawable.light_18, R.drawable.light_19,
            R.drawable.light_20, R.drawable.light_21, R.drawable.light_22};
    public static int[] textureIds = {0, R.drawable.texture_01, R.drawable.texture_02,
            R.drawable.texture_03, R.drawable.texture_04, R.drawable.texture_05, R.drawable.texture_06,
            R.drawable.texture_07, R.drawable.texture_08, R.drawable.texture_09, R.drawable.texture_10,
            R.drawable.texture_11, R.drawable.texture_12};
    /**
     * The modes cycle screen, multiply, overlay, so texture n gets mode n % 3; index 0 gets
     * screen.
     */
    public static int[] textureModes = {MODE_SCREEN, MODE_MULTIPLY, MODE_OVERLAY, MODE_SCREEN,
            MODE_MULTIPLY, MODE_OVERLAY, MODE_SCREEN, MODE_MULTIPLY, MODE_OVERLAY, MODE_SCREEN,
            MODE_MULTIPLY, MODE_OVERLAY, MODE_SCREEN};

    /**
     * Read again only when loadResources is called again, so a change in premium state is missed
     * until then.
     */
    public static boolean limitDisabled;

    /**
     * The VM's heap limit minus the heap in use (total minus free), in bytes: what can still be
     * allocated before the limit.
     */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    public static int getDisplayWidth(Activity activity) {
        // Width in pixels from the current display metrics.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Takes the premium state for the items past the free ones.
     */
    public static void loadResources(FragmentActivity activity) {
        limitDisabled = PremiumChecker.isPremium(activity);
    }

    public interface StartListener {
        void onStart();
    }

    public interface EndListener {
        void onEnd();
    }

    public interface LimitListener {
        void onLimitReached();
    }
}
