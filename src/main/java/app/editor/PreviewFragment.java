/*
 * Shows a swipeable pager of sticker previews with left and right arrows, and lets the user obtain
 * the item on a page. An item with status 1 must first be fetched: a premium item needs a premium
 * account, and any other item needs a rewarded ad. An item with any other status is handed back to
 * the host as a selection. previewItems must be set through setPreviewItems before the view is
 * created, because onCreateView passes that list to the adapter. An ad-driven download goes from a
 * page tap, through onRewarded storing selectedItem and currentPosition, to the reward callback
 * registered in onCreateView, which calls downloadItem. On success the shared catalog, the host
 * and the page's button text are all updated.
 */
package app.editor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import art.luxury.widgets.pager.PreviewViewPager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.shop.PreviewAdapter;

import app.material.MaterialClickListener;
import app.material.StickerItem;
import app.helper.DialogHelper;
import app.helper.Downloader;
import app.helper.PremiumChecker;
import app.util.MediaCatalog;

import ads.AdCallback;
import ads.AdManager;
import ads.AdRewardCallback;

import java.util.Iterator;
import java.util.List;

import luxury.art.heart.camera.selfie.R;

public class PreviewFragment extends Fragment {

    public MaterialClickListener callback;
    public FragmentActivity hostActivity;

    /**
     * Items shown by the pager; supplied through setPreviewItems rather than through the
     * arguments.
     */
    public List<StickerItem> previewItems;

    public PreviewAdapter previewAdapter;
    public PreviewViewPager viewPager;


    public Downloader downloader;

    /**
     * currentPosition and selectedItem are written by onRewarded and read by the reward callback
     * from onCreateView to know which item and page to download.
     */
    public int currentPosition;
    public StickerItem selectedItem;
    /**
     * Counts failed ad loads for this fragment. The first four failures show waiting text, and the
     * fifth (count 4 > 3) downloads without an ad. Nothing in this class resets the count.
     */
    public int retryCount = 0;
    public Handler handler;

    public PreviewFragment() {
    }

    /**
     * position is the page shown first.
     */
    public static PreviewFragment newInstance(int position, boolean isFrame) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("is_frame", isFrame);
        PreviewFragment previewFragment = new PreviewFragment();
        previewFragment.setArguments(bundle);
        return previewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_preview_thumbnail, viewGroup, false);
        hostActivity = getActivity();
        int position = 0;
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        // Main-looper handler that runs the delayed button-text change after an ad fails to load.
        handler = new Handler(Looper.getMainLooper());
        downloader = new Downloader(getActivity());
        getArguments().getBoolean("is_frame", false);
        // The adapter gets the premium state once here; refreshPremium updates it later.
        previewAdapter = new PreviewAdapter(getActivity(), previewItems, getString(R.string.upgrade_premium), PremiumChecker.isPremium(hostActivity));
        previewAdapter.setOnItemClickListener(new ThumbnailClickListener());
        // Registered once per view rather than per tap. A rewarded result downloads whatever item
        // and page onRewarded last stored, and a non-rewarded result shows a toast asking to watch
        // the whole video.
        AdManager.setRewardCallback(getActivity(), new AdCallback() {
            @Override
            public final void onAdLoaded(boolean rewarded) {
                if (rewarded) {
                    if (selectedItem != null) {
                        downloadItem(selectedItem, currentPosition, false);
                    }
                    return;
                }
                Toast.makeText(hostActivity, getString(R.string.watch_entire_video), Toast.LENGTH_SHORT).show();
            }
        });
        final View leftArrow = view.findViewById(R.id.imv_preview_arrow_left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The arrow listeners read viewPager only when clicked, so it being assigned
                // further down works for clicks made after onCreateView returns.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
        final View rightArrow = view.findViewById(R.id.imv_preview_arrow_right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (viewPager.getCurrentItem() < previewAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });
        viewPager = (PreviewViewPager) view.findViewById(R.id.vpg_preview_img);
        // Keeps three pages on each side alive, so findViewWithTag can still reach nearby pages
        // after a swipe; pages beyond that return null and are skipped.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(position);
        // The page listener is added after setCurrentItem, so the arrows for the starting page are
        // set here by hand.
        updateArrows(position, leftArrow, rightArrow);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {

            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                updateArrows(position, leftArrow, rightArrow);
            }
        });
        return view;
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last. With one page both
     * are hidden, since position 0 with count 1 meets both checks.
     */
    public final void updateArrows(int position, View leftArrow, View rightArrow) {
        if (position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (position == previewAdapter.getCount() - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the listener, callback stays null; every use below
            // checks for null.
            callback = (MaterialClickListener) context;
        } catch (ClassCastException ex) {
            // host does not implement the listener
        }
    }

    /**
     * When clearCallback is true, the reward callback is cleared once the download succeeds. The item's name
     * serves as both the name and the label argument of the download.
     */
    public final void downloadItem(final StickerItem stickerItem, final int position, final boolean clearCallback) {
        downloader.download(hostActivity, stickerItem.getUrl(), stickerItem.getFolder(), stickerItem.getName(), stickerItem.getName(), new Downloader.DownloadCallback() {

            @Override
            public final void onStart() {

            }

            @Override
            public final void onSuccess(List<String> list) {
                // Marks the first catalog entry whose name matches, ignoring case, as downloaded,
                // so the shared catalog agrees with this item.
                Iterator<StickerItem> it = MediaCatalog.shared.getItems().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    StickerItem next = it.next();
                    if (next.getName().equalsIgnoreCase(stickerItem.getName())) {
                        next.setStatus(2);
                        break;
                    }
                }
                if (callback != null) {
                    callback.onItemDownloaded(stickerItem, position);
                }
                // The passed item is marked as well, since it may be a separate object from the
                // catalog entry.
                stickerItem.setStatus(2);
                // Pages are tagged "preview" plus their position, e.g. "preview4". A page the
                // pager no longer holds returns null and keeps its old text.
                View findViewWithTag = viewPager.findViewWithTag("preview" + position);
                if (findViewWithTag != null) {
                    TextView textView = (TextView) findViewWithTag.findViewById(R.id.txt_preview_download);
                    if (textView != null) {
                        textView.setText("USE");
                    }
                }
                if (clearCallback) {
                    AdManager.setRewardCallback(PreviewFragment.this.hostActivity, null);
                }
            }

            @Override
            public final void onFailure() {

            }
        }, stickerItem.getCategory());
    }

    /**
     * Handles taps on preview pages and picks the premium dialog, a rewarded ad, a direct download
     * or a selection, based on the item's status and premium flag.
     */
    public class ThumbnailClickListener implements PreviewAdapter.OnItemClickListener {

        @Override
        public final void onPremiumClick(View view) {
            showPremiumDialog();
        }

        @Override
        public final void onItemClick(View view, final StickerItem stickerItem, final int i) {
            // Status 1 takes the download paths; any other status counts as ready and goes to
            // onItemSelected.
            if (stickerItem.getStatus() == 1) {
                if (stickerItem.isPremium()) {
                    if (PremiumChecker.isPremium(hostActivity)) {
                        downloadItem(stickerItem, i, false);
                        return;
                    }
                    // Non-premium user: show the purchase dialog. If the user is premium by the
                    // time it closes, the pages are redrawn with that state, but no download
                    // starts here.
                    DialogHelper.showPremiumDialog(hostActivity, R.id.fml_preview_buy_premium_dialog, false, new PremiumDialogFragment.CloseListener() {
                        @Override
                        public final void onClose() {
                            if (PremiumChecker.isPremium(hostActivity)) {
                                refreshPremium();
                            }
                        }
                    });
                    return;
                }
                // onRewarded only records the item and page. The download itself is started by the
                // reward callback registered in onCreateView.
                AdManager.showRewardedAd(hostActivity, new AdRewardCallback() {
                    @Override
                    public final void onRewarded() {
                        selectedItem = stickerItem;
                        currentPosition = i;
                    }

                    @Override
                    public final void onNotLoaded() {
                        // after more than three failed ad loads the item is downloaded without an ad
                        if (retryCount > 3) {
                            downloadItem(stickerItem, i, false);
                        } else {
                            // After two seconds the waiting text is replaced by the watch-video
                            // prompt. This is skipped if the fields are null, the page is gone, or
                            // the button already shows the use text.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if (viewPager == null || hostActivity == null) {
                                        return;
                                    }
                                    View findViewWithTag = viewPager.findViewWithTag("preview" + i);
                                    if (findViewWithTag != null) {
                                        TextView textView = (TextView) findViewWithTag.findViewById(R.id.txt_preview_download);
                                        if (textView == null || textView.getText().equals(hostActivity.getString(R.string.use))) {
                                            return;
                                        }
                                        textView.setText(hostActivity.getString(R.string.download_watch_video));
                                    }
                                }
                            }, 2000L);
                            // Shows a waiting message at once; the delayed task above replaces it
                            // later.
                            View findViewWithTag = viewPager.findViewWithTag("preview" + i);
                            if (findViewWithTag != null) {
                                TextView textView = (TextView) findViewWithTag.findViewById(R.id.txt_preview_download);
                                if (textView != null) {
                                    textView.setText("PLEASE WAIT FOR LOADING ADS");
                                }
                            }
                        }
                        // Incremented on every failure, including the one that triggers the direct
                        // download.
                        retryCount++;
                    }
                });
            } else if (callback != null) {
                // With no host callback, tapping a ready item does nothing.
                callback.onItemSelected(stickerItem, i);
            }
        }
    }

    /**
     * Must be called before onCreateView, which hands this list to the adapter.
     */
    public void setPreviewItems(List<StickerItem> previewItems) {
        this.previewItems = previewItems;
    }

    /**
     * If no premium dialog is visible, this fragment removes itself from the host; otherwise only
     * the dialog is closed. The first tap therefore closes an open dialog and a second tap removes
     * the preview. commitAllowingStateLoss lets the removal go through even after the host has
     * saved its state.
     */
    public void showPremiumDialog() {
        PremiumDialogFragment premiumDialogFragment = DialogHelper.findPremiumDialog(getActivity());
        if (premiumDialogFragment == null || !premiumDialogFragment.isVisible()) {
            FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            return;
        }
        premiumDialogFragment.closeDialog();
    }

    /**
     * Switches the adapter to the premium state and rebinds every page.
     */
    public final void refreshPremium() {
        if (previewAdapter != null) {
            previewAdapter.setPremium(true);
            previewAdapter.notifyDataSetChanged();
        }
    }
}
