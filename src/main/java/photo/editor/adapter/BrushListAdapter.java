/*
 * RecyclerView adapter over a caller-owned list of StickerItems. Each bind decodes the item's
 * asset thumbnail, marks the row selected or not, and sets a click handler. Selection is a single
 * selectedPosition or, with multiSelect, a toggled set in selectedPositions. A click updates the
 * selection through setSelectedPosition when the list is selectable, which rebinds every row, and
 * then reports the item to the listener.
 */
package photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.material.StickerItem;
import kit.shared.core.modules.image.picker.gallery.BitmapLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import luxury.art.heart.camera.selfie.R;

/**
 * Thumbnail list of asset StickerItems in the given row layout, whose ImageView imvItemThumb shows
 * the item; the selected row is shown as selected (its background's state_selected). A tap
 * selects the row when the list is selectable, then reports (item, position).
 */
public class BrushListAdapter extends RecyclerView.Adapter<BrushListAdapter.ItemHolder> {

    public List<StickerItem> items;
    public Context context;
    public int itemLayoutRes;
    public boolean multiSelect;
    public boolean selectable = true;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;
    /** The selected rows when multiSelect is on. */
    public Set<Integer> selectedPositions = new HashSet<>();
    public OnFrameClickListener listener;

    public BrushListAdapter(List<StickerItem> items, Context context, int itemLayoutRes) {
        this.items = items;
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnFrameClickListener(OnFrameClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(OnFrameClickListener listener) {
        setOnFrameClickListener(listener);
    }

    /** Selects the row; with multiSelect a selected row is unselected instead. */
    public void setSelectedPosition(int position) {
        // remove returns false when the row was not in the set, so the row is added; when it was
        // in the set, the removal itself is the toggle. selectedPosition is still set to the last
        // touched row in either mode.
        if (multiSelect && !selectedPositions.remove(position)) {
            selectedPositions.add(position);
        }
        selectedPosition = position;
        // Rebinds every row so both the old and the new selection redraw.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(itemLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        StickerItem item = items.get(position);
        // Decodes on the main thread at each bind, capped at 256 px on the longer side; a failed
        // decode gives null and leaves the thumbnail empty.
        holder.thumb.setImageBitmap(BitmapLoader.loadAsset(context, item.getPath(), 256));
        holder.itemView.setSelected(multiSelect ? selectedPositions.contains(position) : position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Read at click time rather than captured from position, so a row moved since binding
            // reports where it is now.
            int at = holder.getAdapterPosition();
            // When the list is not selectable, the listener is still called but the selection is
            // left as it is.
            if (selectable) {
                setSelectedPosition(at);
            }
            if (listener != null) {
                listener.onFrameClick(items.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public ItemHolder(View itemView) {
            super(itemView);
            // The row layout must contain a view with id imvItemThumb, or thumb is null and
            // binding fails.
            thumb = itemView.findViewById(R.id.imvItemThumb);
        }
    }

    public interface OnFrameClickListener {
        void onFrameClick(StickerItem item, int position);
    }
}
