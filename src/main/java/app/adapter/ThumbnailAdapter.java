/*
 * Shows one fixed-width cell per drawable id; id 0 shows the source bitmap instead of a resource.
 * A tap on an allowed position selects it, rebinds all cells and tells the SelectionListener.
 * Every tap, allowed or not, then reaches the ItemClickListener. Positions 0 through freeLimit are
 * allowed unless EffectData.limitDisabled is set. setBitmap swaps the photo shown in the id-0
 * cells.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.EffectData;

import luxury.art.heart.camera.selfie.R;

/**
 * A strip of square thumbnails, one per drawable id; id 0 (none) shows the photo. Items past
 * freeLimit are not selected while the limit is on; a tap on them is only reported.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {
    /**
     * The field is public, so the lock can be moved after construction. With freeLimit 3,
     * positions 0 to 3 can be selected, and 4 onwards are only reported.
     */
    public int freeLimit;
    Bitmap source;
    final int[] drawableIds;
    final ItemClickListener clickListener;
    SelectionListener selectionListener;
    final int bgColor, selectedColor, cellSize;
    /**
     * Starts at 0, so the first cell is highlighted until another is chosen.
     */
    int selectedPosition;

    public ThumbnailAdapter(Bitmap source, int[] drawableIds, ItemClickListener clickListener, int bgColorRes,
                            int selectedColorRes, int itemSize, int displayWidth, Context context, int freeCount) {
        this.source = source;
        this.drawableIds = drawableIds;
        this.clickListener = clickListener;
        bgColor = context.getResources().getColor(bgColorRes);
        selectedColor = context.getResources().getColor(selectedColorRes);
        // A cell is never wider than a fifth of the display. With itemSize 250 on a 1080-pixel
        // display, 1080 / 5 is 216, so cells are 216 wide and five fit across.
        cellSize = Math.min(itemSize, displayWidth / 5);
        freeLimit = freeCount;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect_thumb, parent, false);
        // Only the width is set here; the height comes from the item layout.
        view.getLayoutParams().width = cellSize;
        return new Holder(view);
    }

    @Override public void onBindViewHolder(Holder holder, int position) {
        if (drawableIds[position] == 0) {
            holder.image.setImageBitmap(source);
        } else {
            holder.image.setImageResource(drawableIds[position]);
        }
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : bgColor);
        holder.itemView.setOnClickListener(v -> {
            int tapped = holder.getAdapterPosition();
            if (EffectData.limitDisabled || tapped <= freeLimit) {
                // The selection is stored before the listeners run, so they already see it through
                // getSelectedPosition.
                setSelectedPosition(tapped);
                if (selectionListener != null) {
                    selectionListener.onSelected(tapped);
                }
            }
            // This also runs for taps on locked items, so the receiver learns of those taps too.
            clickListener.onItemClicked(tapped);
        });
    }

    @Override public int getItemCount() {
        return drawableIds.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.imv_effect_thumb);
        }
    }

    public interface ItemClickListener {
        void onItemClicked(int position);
    }

    public interface SelectionListener {
        void onSelected(int position);
    }
}
