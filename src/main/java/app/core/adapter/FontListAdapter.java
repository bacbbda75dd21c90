/*
 * Loads every typeface up front in the constructor, so scrolling only assigns an already-loaded
 * Typeface to each row. Position n is the font file at index n of the given names, and getItem
 * returns that Typeface. A null name array leaves the grid empty.
 */
package app.core.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lib.common.ui.text.style.helper.FontLoader;

import luxury.art.heart.camera.selfie.R;

/**
 * A grid of font previews, one cell per file in assets font_text/; typefaces holds the loaded
 * fonts in the order of the names.
 */
public class FontListAdapter extends BaseAdapter {

    public ArrayList<Typeface> typefaces = new ArrayList<>();
    private final Context context;
    private final int rowLayoutRes;

    public FontListAdapter(Context context, int rowLayoutRes, String[] fontFileNames) {
        this.context = context;
        this.rowLayoutRes = rowLayoutRes;
        if (fontFileNames != null) {
            for (String name : fontFileNames) {
                // Names are relative to font_text/ in assets.
                typefaces.add(FontLoader.loadTypeface(context, "font_text/" + name));
            }
        }
    }

    @Override
    public int getCount() {
        return typefaces == null ? 0 : typefaces.size();
    }

    @Override
    public Object getItem(int position) {
        return typefaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(rowLayoutRes, parent, false);
        }
        // Only the typeface is set here; the preview text comes from the row layout and is the
        // same for every font.
        TextView preview = row.findViewById(R.id.text_font_preview);
        preview.setTypeface(typefaces.get(position));
        return row;
    }
}
