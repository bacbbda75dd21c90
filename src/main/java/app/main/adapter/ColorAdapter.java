/*
 * Binds a list of ColorItem entries to swatch views and keeps the selection in the items' own
 * selected flags, on the same list object the caller passed in. Position 0 shows the picker
 * drawable and runs the custom click Runnable when one is set. Taps on other positions move the
 * single selection and report the position.
 */
package app.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.listener.IntCallback;
import app.main.data.ColorItem;

import luxury.art.heart.camera.selfie.R;

/**
 * The brush colour strip. Entry 0 opens the colour picker (the custom click Runnable); a tap on
 * any other entry selects it and reports its position in the full list.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    private final ArrayList<ColorItem> items;
    private final Context context;
    private final IntCallback callback;
    private Runnable customClickListener;

    public ColorAdapter(ArrayList<ColorItem> items, Context context, IntCallback callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;
    }

    public void setOnCustomClickListener(Runnable listener) {
        this.customClickListener = listener;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        ColorItem item = items.get(position);
        // Entry 0 never reaches Color.parseColor, so its colour string need not be a valid colour.
        if (position == 0) {
            holder.swatch.setBackgroundResource(R.drawable.ic_color_picker);
        } else {
            holder.swatch.setBackgroundColor(Color.parseColor(item.getColor()));
        }
        holder.selection.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's position at tap time, not the bound one, which can be stale after
            // items move.
            int pos = holder.getAdapterPosition();
            if (pos == 0) {
                if (customClickListener != null) {
                    customClickListener.run();
                }
                return;
            }
            // Leaves exactly one item selected, the tapped one, and then redraws every row.
            // Example: a tap on the third swatch sets items[2] and reports 2, so the indices count
            // the picker entry.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).selected = i == pos;
            }
            notifyDataSetChanged();
            callback.onSelected(pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        final View swatch;
        final View selection;

        ColorHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_swatch);
            selection = itemView.findViewById(R.id.color_selected);
        }
    }
}
