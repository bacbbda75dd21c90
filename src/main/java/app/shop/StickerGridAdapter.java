/*
 * Drives a RecyclerView list that binds only the first shownCount entries of items and grows page
 * by page: canLoadMore, then showLoadingMore, then showItemsUpTo, which clears the flag
 * canLoadMore checks. Every rebuild of items goes through setItems, whether it is a topic, a
 * search, or the full list with native ads spliced in. setItems resets paging to one page and
 * tells the ScrollStateListener. allItems is the source of each rebuild, and adItems with
 * adOffsets persist across filters so the full list can be rebuilt with its ads. Outside a filter,
 * one extra row at position shownCount is handed to the AdBindListener.
 */
package app.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.material.StickerItem;
import app.model.AdSticker;
import app.util.BitmapRecycler;
import luxury.art.heart.camera.selfie.R;

/**
 * The shop's list: one page of the current items at a time (more as the user reaches the end),
 * filtered by a search text or a topic over all items, with native-ad rows (view types 4 and 32)
 * at their offsets and, in the unfiltered list, one house-ad row after the items that is handed
 * to the AdBindListener to fill.
 */
public class StickerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Returned by getItemViewType for the row at position shownCount; like every non-zero type, it
     * gets the ad layout.
     */
    public static final int TYPE_HOUSE_AD = 1;
    /**
     * Rows bound after the constructor and after each setItems; getPageSize exposes it.
     */
    public static final int PAGE_SIZE = 6;

    public ProgressBar progressBar;
    public LinearLayoutManager layoutManager;
    public FragmentActivity activity;
    /** The current list, native ads included. */
    public List<StickerItem> items;
    /**
     * Each rebuild filters or copies from this list without changing it, so ads are spliced into a
     * copy.
     */
    public List<StickerItem> allItems;
    public Context context;
    public ItemClickListener itemClickListener;
    public ScrollStateListener scrollStateListener;
    public AdBindListener adBindListener;
    /**
     * Parallel to adOffsets: adItems.get(i) is inserted at adOffsets.get(i).
     */
    public List<StickerItem> adItems = new ArrayList<>();
    /**
     * Offsets are applied in order into the growing list, so each one counts the ads already
     * inserted before it.
     */
    public List<Integer> adOffsets = new ArrayList<>();
    public int adCount;
    /**
     * Number of leading entries of items bound as rows; it also marks the house-ad position and is
     * at most items.size() whenever it is set.
     */
    public int shownCount;
    /** A search or topic is applied: the house ad is left out. */
    public boolean filtered;
    /**
     * While set, canLoadMore answers false, so only one page request runs at a time.
     */
    public boolean loadingMore;

    /** The third argument is not used. The progress bar shows until the ads are answered. */
    public StickerGridAdapter(ProgressBar progressBar, LinearLayoutManager layoutManager, Object unused,
                              FragmentActivity activity, List<StickerItem> items, List<StickerItem> allItems,
                              Context context, ItemClickListener itemClickListener) {
        this.progressBar = progressBar;
        this.layoutManager = layoutManager;
        this.activity = activity;
        this.items = items;
        this.allItems = allItems;
        this.context = context;
        this.itemClickListener = itemClickListener;
        // A list shorter than a page shows whole; 4 items give shownCount 4.
        shownCount = Math.min(PAGE_SIZE, items.size());
        // Stays visible until finishAdLoading or insertAds hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setScrollStateListener(ScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    public void setAdBindListener(AdBindListener adBindListener) {
        this.adBindListener = adBindListener;
    }

    /** Shows the first page of the list and tells the listener whether anything is left. */
    public void setItems(List<StickerItem> list, boolean filtered) {
        items = list;
        this.filtered = filtered;
        // Paging restarts for every new list: 20 items give shownCount 6.
        shownCount = Math.min(PAGE_SIZE, list.size());
        notifyDataSetChanged();
        if (scrollStateListener != null) {
            if (list.isEmpty()) {
                scrollStateListener.onEmpty();
            } else {
                scrollStateListener.onItemsShown();
            }
        }
    }

    public void showAllItems() {
        List<StickerItem> list = new ArrayList<>(allItems);
        for (int i = 0; i < adItems.size(); i++) {
            // Clamping keeps a large offset from throwing. With 10 items and offsets [3, 20], the
            // first ad goes to 3 and the second to min(20, 11) = 11, the end.
            list.add(Math.min(adOffsets.get(i), list.size()), adItems.get(i));
        }
        setItems(list, false);
    }

    public void filterByTopic(ArrayList<String> names) {
        List<StickerItem> list = new ArrayList<>();
        for (StickerItem item : allItems) {
            // Matches whole names only, through List.contains.
            if (names.contains(item.getName())) {
                list.add(item);
            }
        }
        setItems(list, true);
    }

    /** Items whose name holds the text, ignoring case; an empty text gives the full list. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Null counts as empty; trimming and lowercasing make the match ignore case and
                // outer spaces.
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                List<StickerItem> list = new ArrayList<>();
                for (StickerItem item : allItems) {
                    if (item.getName() != null && item.getName().toLowerCase().contains(text)) {
                        list.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                // -1 marks an empty search, so publishResults shows the full list with ads instead
                // of this ad-less one.
                results.count = text.isEmpty() ? -1 : list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs this on the UI thread, so notifying the adapter is allowed here;
                // performFiltering runs on a worker thread and only reads allItems.
                if (results.count < 0) {
                    showAllItems();
                } else {
                    setItems((List<StickerItem>) results.values, true);
                }
            }
        };
    }

    public void finishAdLoading() {
        progressBar.setVisibility(View.GONE);
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void insertAds(List<StickerItem> ads, List<Integer> offsets) {
        adItems = ads;
        adOffsets = offsets;
        progressBar.setVisibility(View.GONE);
        // Under a filter the ads are only stored; the next showAllItems inserts them.
        if (!filtered) {
            showAllItems();
        }
    }

    public boolean canLoadMore() {
        // False during a load and once every item is bound.
        return !loadingMore && shownCount < items.size();
    }

    public void showLoadingMore() {
        loadingMore = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    public int getShownItemCount() {
        return shownCount;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public void showItemsUpTo(int count) {
        loadingMore = false;
        progressBar.setVisibility(View.GONE);
        // A count past the end is clamped: with 10 items, showItemsUpTo(12) binds 10.
        shownCount = Math.min(count, items.size());
        notifyDataSetChanged();
    }

    /** The current items without the ad rows. */
    public List<StickerItem> getMaterials() {
        List<StickerItem> list = new ArrayList<>();
        for (StickerItem item : items) {
            // Native-ad rows are dropped, so click positions index materials only.
            if (!(item instanceof AdSticker)) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int getItemCount() {
        // Outside a filter the extra row is the house ad; an empty unfiltered list still has that
        // one row.
        return filtered ? shownCount : shownCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // This check comes first because shownCount can equal items.size(), where items.get would
        // throw.
        return position == shownCount ? TYPE_HOUSE_AD : items.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a material row; types 1, 4, 32 and any other share the ad layout.
        int layout = viewType == 0 ? R.layout.item_shop_material : R.layout.item_shop_ad;
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // The house row has no item; with no AdBindListener it stays as inflated.
        if (position == shownCount) {
            if (adBindListener != null) {
                adBindListener.onAdViewReady(view);
            }
            return;
        }
        StickerItem item = items.get(position);
        if (item instanceof AdSticker) {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) ((AdSticker) item).nativeAd;
            UnifiedNativeAdView adView = view.findViewById(R.id.tnaRoot);
            ((TextView) adView.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
            ((TextView) adView.findViewById(R.id.ad_body)).setText(nativeAd.getBody());
            ((Button) adView.findViewById(R.id.ad_call_to_action)).setText(nativeAd.getCallToAction());
            // Called after the texts are set, to register the filled view with the ad.
            adView.setNativeAd(nativeAd);
            return;
        }
        ImageView thumb = view.findViewById(R.id.imvShopThumb);
        // A blank path loads nothing and leaves the view's current image.
        if (!BitmapRecycler.isBlank(item.getPath())) {
            Picasso.get().load(item.getPath()).into(thumb);
        }
        ((TextView) view.findViewById(R.id.txtShopName)).setText(item.getName());
        // Status 2, which MediaCatalog sets for materials already on the device, takes precedence
        // over premium.
        int status = item.getStatus() == 2 ? R.string.use
                : item.isPremium() ? R.string.shop_premium : R.string.shop_free;
        ((TextView) view.findViewById(R.id.txtShopStatus)).setText(status);
        view.setOnClickListener(v -> {
            // Built at click time, so the list reflects the items current then.
            List<StickerItem> materials = getMaterials();
            itemClickListener.onItemClick(item, materials, materials.indexOf(item));
        });
    }

    public interface ItemClickListener {
        void onItemClick(StickerItem item, List<StickerItem> list, int position);
    }

    public interface ScrollStateListener {
        void onItemsShown();

        void onEmpty();
    }

    public interface AdBindListener {
        void onAdViewReady(View view);
    }
}
