/*
 * Shows each StickerItem's image as a thumbnail decoded at about the cell size. onBindViewHolder
 * calls loadThumbnail, which calls decode twice: first for the bounds only, then with a
 * power-of-two sample size. A tap reports the item with its adapter position at the time of the
 * tap.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.material.MaterialClickListener;
import app.material.StickerItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import luxury.art.heart.camera.selfie.R;

/**
 * Grid of image thumbnails: an item with an absolute path is a file, any other path an asset
 * ("folder/file"). A tap reports the item to the listener (may be null).
 */
public class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.Holder> {
    public List<StickerItem> items;
    public Context context;
    public MaterialClickListener listener;

    public AssetAdapter(List<StickerItem> items, Context context, MaterialClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_asset, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        StickerItem item = items.get(position);
        // A null from decode leaves the cell's image empty.
        holder.image.setImageBitmap(loadThumbnail(item.getPath()));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // getAdapterPosition is read when the tap happens, so it follows moves made after
                // the bind.
                listener.onItemSelected(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Decodes the image at about the cell size. */
    public Bitmap loadThumbnail(String path) {
        int cell = context.getResources().getDimensionPixelSize(R.dimen.asset_cell_size);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while both sides would still be at least cell after the next
        // halving, so neither side is sampled below the cell. Example: cell 200 and a 1600x1200
        // image go 1, 2, 4, then stop because 1200 / 8 is 150, which gives a 400x300 decode.
        // Bounds that couldn't be read leave outWidth at 0 or below, so the loop doesn't run.
        while (options.outWidth / (options.inSampleSize * 2) >= cell && options.outHeight / (options.inSampleSize * 2) >= cell) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    public Bitmap decode(String path, BitmapFactory.Options options) {
        // An absolute path is read as a file, and any other path is opened relative to the assets
        // root; a missing asset gives null instead of an exception.
        if (path.startsWith("/")) {
            return BitmapFactory.decodeFile(path, options);
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView image;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imvAsset);
        }
    }
}
