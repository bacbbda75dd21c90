/*
 * Backs a ViewPager with one inflated page per StickerItem; the pager holds the pages through
 * addView and removeView. The download text reports the item and its position to
 * OnItemClickListener, while the upgrade button reports only the view. After setPremium,
 * notifyDataSetChanged rebuilds every page, because getItemPosition returns POSITION_NONE.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.material.StickerItem;
import app.util.BitmapRecycler;
import luxury.art.heart.camera.selfie.R;

/**
 * One preview page per item, tagged "preview" + position: the thumbnail, the name, the download
 * text (txt_preview_download) and, on premium items while the user is not premium, a button
 * labelled upgradeLabel.
 */
public class PreviewAdapter extends PagerAdapter {

    public FragmentActivity activity;
    public List<StickerItem> items;
    public String upgradeLabel;
    public boolean isPremium;
    public OnItemClickListener listener;

    public PreviewAdapter(FragmentActivity activity, List<StickerItem> items, String upgradeLabel, boolean isPremium) {
        this.activity = activity;
        this.items = items;
        this.upgradeLabel = upgradeLabel;
        this.isPremium = isPremium;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of an exception.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerItem item = items.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.item_preview_page, container, false);
        page.setTag("preview" + position);
        ImageView thumb = page.findViewById(R.id.imvPreviewThumb);
        // Picasso loads only non-blank paths; otherwise the thumbnail is left as inflated.
        if (!BitmapRecycler.isBlank(item.getPath())) {
            Picasso.get().load(item.getPath()).into(thumb);
        }
        ((TextView) page.findViewById(R.id.txtPreviewName)).setText(item.getName());
        TextView download = page.findViewById(R.id.txt_preview_download);
        // Downloaded items (status 2) show use; the rest show preview_download when premium and
        // download_watch_video when free.
        download.setText(item.getStatus() == 2 ? R.string.use
                : item.isPremium() ? R.string.preview_download : R.string.download_watch_video);
        // listener has no null check here, so it must be set before any page is tapped.
        download.setOnClickListener(v -> listener.onItemClick(v, item, position));
        TextView premium = page.findViewById(R.id.btnPreviewPremium);
        premium.setText(upgradeLabel);
        // Hidden with GONE for a free item or for a premium user.
        premium.setVisibility(item.isPremium() && !isPremium ? View.VISIBLE : View.GONE);
        premium.setOnClickListener(v -> listener.onPremiumClick(v));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    /** Pages are built again on notifyDataSetChanged, so a premium change shows. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface OnItemClickListener {
        void onPremiumClick(View view);

        void onItemClick(View view, StickerItem item, int position);
    }
}
