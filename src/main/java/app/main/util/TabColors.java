package app.main.util;

import com.google.android.material.tabs.TabLayout;

import luxury.art.heart.camera.selfie.R;

/**
 * Icons of the five brush tabs (stamp, eraser, colour, marker, light), plain and selected.
 */
public class TabColors {

    public static int[] selectedIcons = {R.drawable.ic_tab_brush_sel, R.drawable.ic_tab_eraser_sel,
            R.drawable.ic_tab_color_sel, R.drawable.ic_tab_marker_sel, R.drawable.ic_tab_light_sel};
    public static int[] normalIcons = {R.drawable.ic_tab_brush, R.drawable.ic_tab_eraser,
            R.drawable.ic_tab_color, R.drawable.ic_tab_marker, R.drawable.ic_tab_light};

    /** Gives every tab its icon: the selected one to the selected tab, the plain one to the rest. */
    public static void setIcons(int[] normal, int[] selected, TabLayout tabLayout) {
        // Both arrays are indexed by tab position and need at least getTabCount entries.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Icons reflect the selection at call time only, so call again after the selection
            // changes.
            tab.setIcon(tab.isSelected() ? selected[i] : normal[i]);
        }
    }
}
