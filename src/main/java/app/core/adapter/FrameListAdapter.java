/*
 * Binds StickerItem entries into RecyclerView cells inflated from the layout id given at
 * construction, each holding a thumbnail, a name label and a selection marker. The thumbnail is
 * decoded during each bind. Selection is only a stored index: setSelectedPosition records it and
 * reports the old and new values to its listener, but it notifies no rows, so the marker moves
 * only once the affected rows are bound again. Clicks go to the click listener with the position
 * read at click time.
 */
package app.core.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.material.StickerItem;
import kit.shared.core.modules.image.picker.gallery.BitmapLoader;
import luxury.art.heart.camera.selfie.R;

/**
 * Frame thumbnails (asset paths for type 3, files for type 0); in grid mode each cell shows its
 * group name. The selected cell shows its selectedIndicator.
 */
public class FrameListAdapter extends RecyclerView.Adapter<FrameListAdapter.FrameViewHolder> {

    /**
     * Receives the tapped item and its adapter position at the moment of the tap.
     */
    public interface OnFrameClickListener {
        void onFrameClick(StickerItem item, int position);
    }

    /**
     * Either value can be -1 when nothing is selected, and the two can be equal.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int previous, int current);
    }

    public List<StickerItem> items;
    public FragmentActivity activity;
    public boolean gridMode;
    public int itemLayoutRes;
    /**
     * Names are matched to items by index and the list starts empty, so until setFrameNames runs
     * no label is written.
     */
    public List<String> frameNames = new ArrayList<>();
    /**
     * -1 matches no position, so no cell shows its marker.
     */
    public int selectedPosition = -1;
    public OnFrameClickListener frameClickListener;
    public OnSelectionChangedListener selectionChangedListener;

    public FrameListAdapter(List<StickerItem> items, FragmentActivity activity, boolean gridMode, int itemLayoutRes) {
        this.items = items;
        this.activity = activity;
        this.gridMode = gridMode;
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setFrameNames(List<String> frameNames) {
        // Stored as given, not copied; in grid mode a null list makes binding throw.
        this.frameNames = frameNames;
    }

    public void setOnFrameClickListener(OnFrameClickListener listener) {
        this.frameClickListener = listener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    /**
     * No range check, and the listener is called even when the position does not change.
     */
    public void setSelectedPosition(int position) {
        int previous = this.selectedPosition;
        this.selectedPosition = position;
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(previous, position);
        }
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        StickerItem item = items.get(position);
        // Type 3 paths go through the asset loader and every other type is decoded as a file; if
        // decodeFile fails it returns null and the cell shows no image.
        Bitmap thumb = item.getType() == 3
                ? BitmapLoader.loadAsset(activity, item.getPath(), 256)
                : BitmapFactory.decodeFile(item.getPath());
        holder.thumbView.setImageBitmap(thumb);
        // If the names list is shorter than the items, the later cells keep whatever text their
        // view already held.
        if (gridMode && position < frameNames.size()) {
            holder.nameView.setText(frameNames.get(position));
        }
        // Both states are set because holders are recycled, and a reused cell would otherwise keep
        // a stale marker.
        holder.selectedIndicator.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        // The position is read at tap time because the bound position goes stale after inserts or
        // removals; it is NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (frameClickListener != null && index != RecyclerView.NO_POSITION) {
                frameClickListener.onFrameClick(items.get(index), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView nameView;
        public View selectedIndicator;

        /**
         * The item layout must contain all three ids, or these fields are null and binding throws.
         */
        public FrameViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.imv_frame_thumb);
            nameView = itemView.findViewById(R.id.txt_frame_name);
            selectedIndicator = itemView.findViewById(R.id.view_frame_selected);
        }
    }
}
