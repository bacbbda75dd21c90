/*
 * Shows one thumbnail per sticker group. Items of type 0 are decoded from a file at full size, and
 * every other type is loaded as an asset at sticker_group_thumb_size. A tap only reports the
 * position through IntCallback. The highlight moves only when the caller calls
 * setSelectedPosition, which rebinds every cell. selectedPosition starts at 0, so the first group
 * is highlighted before any choice.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.IntCallback;
import app.material.StickerItem;
import kit.shared.core.modules.image.picker.gallery.BitmapLoader;

import java.util.List;

import luxury.art.heart.camera.selfie.R;

/**
 * The strip of sticker group thumbnails (asset paths, or files for downloaded groups). The selected
 * one is highlighted; a tap reports its position. The list may be null until setItems.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.Holder> {

    public List<StickerItem> items;
    public Context context;
    public IntCallback callback;
    public int selectedPosition;

    public StickerListAdapter(List<StickerItem> items, Context context, IntCallback callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Replaces the whole list and rebinds every cell; selectedPosition keeps its value, even past
     * the end of the new list.
     */
    public void setItems(List<StickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_sticker_group, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String path = items.get(position).getPath();
        int size = context.getResources().getDimensionPixelSize(R.dimen.sticker_group_thumb_size);
        holder.thumb.setImageBitmap(items.get(position).getType() == 0
                ? BitmapFactory.decodeFile(path) : BitmapLoader.loadAsset(context, path, size));
        holder.itemView.setSelected(position == selectedPosition);
        // The position is read at tap time, so it stays correct after items move.
        holder.itemView.setOnClickListener(v -> callback.onSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems supplies the
        // groups.
        return items == null ? 0 : items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.imvStickerGroup);
        }
    }
}
