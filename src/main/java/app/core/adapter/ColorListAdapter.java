/*
 * Builds its colour list once in the constructor: the caller's colour first, then every string of
 * list_colors parsed by Color.parseColor, which throws on a string it can't read. getView reuses
 * the recycled view and only replaces its background, so each cell shows the colour at its
 * position.
 */
package app.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import luxury.art.heart.camera.selfie.R;

/**
 * A grid of colour swatches: the given colour first, then the colours of R.array.list_colors.
 * getItem returns the swatch's colour as an Integer.
 */
public class ColorListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Integer> colors = new ArrayList<>();

    public ColorListAdapter(Context context, int color) {
        this.context = context;
        colors.add(color);
        for (String value : context.getResources().getStringArray(R.array.list_colors)) {
            colors.add(Color.parseColor(value));
        }
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView;
        if (swatch == null) {
            swatch = new View(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.text_color_swatch_size);
            // The width fills the grid column, and the height is the text_color_swatch_size
            // dimension.
            swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        // An outline keeps the transparent swatch (no background) visible too.
        GradientDrawable shape = new GradientDrawable();
        // A new drawable is made at each bind because a recycled swatch may have shown another
        // colour.
        shape.setColor(colors.get(position));
        shape.setStroke(2, Color.GRAY);
        swatch.setBackground(shape);
        return swatch;
    }
}
