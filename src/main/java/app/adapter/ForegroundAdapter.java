/*
 * Lists PipLayer entries and previews each layer's filter on a scaled copy of its bitmap, labelled
 * with the filter's name. A tap moves the single highlighted position, redraws only the old and
 * new cells, and passes the layer, its filter and its position to the ItemCallback.
 * selectedPosition starts at -1, meaning no cell is highlighted.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listener.ItemCallback;
import app.model.PipLayer;

import luxury.art.heart.camera.selfie.R;

/**
 * The filter strip: each cell shows its layer's filter on a small copy of the layer's bitmap.
 */
public class ForegroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final List<PipLayer> layers;
    final Context context;
    final ItemCallback callback;
    int selectedPosition = -1;

    public ForegroundAdapter(List<PipLayer> layers, Context context, ItemCallback callback) {
        this.layers = layers;
        this.context = context;
        this.callback = callback;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void updateItem(int position) {
        // Negative positions, such as the initial -1, are skipped, so the first tap redraws only
        // the newly chosen cell.
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter_thumb, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PipLayer layer = layers.get(position);
        int size = context.getResources().getDimensionPixelSize(R.dimen.thumb_save_size);
        // Scales so the longer side equals thumb_save_size: with size 120, a 1000x500 bitmap
        // becomes 120x60. Math.max keeps a very thin bitmap at least 1 pixel on each side.
        float scale = (float) size / Math.max(layer.bitmap.getWidth(), layer.bitmap.getHeight());
        // The mutable ARGB_8888 copy is a new bitmap, so whatever the filter does to it leaves
        // layer.bitmap as it was.
        Bitmap thumb = Bitmap.createScaledBitmap(layer.bitmap, Math.max(1, Math.round(layer.bitmap.getWidth() * scale)),
                Math.max(1, Math.round(layer.bitmap.getHeight() * scale)), true).copy(Bitmap.Config.ARGB_8888, true);
        ((ImageView) holder.itemView.findViewById(R.id.imv_filter_thumb)).setImageBitmap(layer.filter.apply(thumb));
        ((TextView) holder.itemView.findViewById(R.id.tv_filter_name)).setText(layer.filter.name);
        // Colour 0 is fully transparent, which clears the highlight from a recycled cell.
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? context.getResources().getColor(R.color.red_main) : 0);
        holder.itemView.setOnClickListener(v -> {
            // The old position is kept so that both cells are rebound, and the callback reads the
            // layer again by the new position.
            int previous = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            updateItem(previous);
            updateItem(selectedPosition);
            callback.onItemAction(layers.get(selectedPosition), layers.get(selectedPosition).filter, selectedPosition);
        });
    }

    @Override public int getItemCount() {
        return layers.size();
    }
}
