/*
 * Binds sticker items with BrushListAdapter's row logic, then hides each row's imvEditText layout
 * after the parent has bound it.
 */
package app.sticker;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import photo.editor.adapter.BrushListAdapter;
import app.material.StickerItem;

import java.util.List;

import luxury.art.heart.camera.selfie.R;

public class StickerAdapter extends BrushListAdapter {
    public StickerAdapter(List<StickerItem> list, Context mContext, int orientation) {
        super(list, mContext, orientation);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        RelativeLayout imvEditText = holder.itemView.findViewById(R.id.imvEditText);
        // GONE removes the layout's space as well as hiding it, and this runs on every bind, so
        // recycled rows stay hidden too.
        imvEditText.setVisibility(View.GONE);
    }
}
