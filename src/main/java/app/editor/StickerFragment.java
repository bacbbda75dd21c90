/*
 * Builds a sticker picker: a horizontal strip of group thumbnails above a pager that has one
 * AssetListFragment page per group, with the strip's highlight and the pager's page kept in step.
 * setupViews lists the bundled "stickers" asset folders, reads the selected name and loadDefault
 * from the arguments, and creates both adapters. It then calls reloadAndFindSelected, which fills
 * items and the pager from downloaded folders and asset folders. The strip adapter is constructed
 * before items is built and receives the built list through setItems. Strip taps arrive through
 * onSelected and move the pager; pager swipes move the strip highlight.
 */
package app.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.listener.IntCallback;

import app.adapter.StickerListAdapter;
import app.adapter.StickerPagerAdapter;
import app.material.StickerItem;
import app.util.BitmapRecycler;
import app.util.DisplayUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import luxury.art.heart.camera.selfie.R;

public class StickerFragment extends Fragment implements IntCallback {

    /**
     * Strip thumbnails, meant to line up one to one with pager pages; replaced by a new list on
     * every reload.
     */
    public List<StickerItem> items;
    public StickerListAdapter stickerAdapter;
    public StickerPagerAdapter pagerAdapter;
    public ViewPager pager;
    public RecyclerView stickerList;
    /**
     * Sorted names of the bundled "stickers" asset folders, read once in setupViews.
     */
    public String[] stickerNames;
    /**
     * When true, bundled "stickers" groups are left out, leaving only downloaded and
     * stickerDefault groups.
     */
    public boolean loadDefault;

    public StickerFragment() {
    }

    /**
     * Reuses the caller's bundle when one is given, so values the caller put there, such as
     * selectedSticker, reach setupViews.
     */
    public static StickerFragment newInstance(Bundle bundle, boolean loadDefault) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("loadDefault", loadDefault);
        StickerFragment stickerFragment = new StickerFragment();
        stickerFragment.setArguments(bundle);
        return stickerFragment;
    }

    public void onReset() {
    }

    public void refreshAdapters() {
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
        if (this.stickerAdapter != null) {
            this.stickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_sticker_frame, viewGroup, false);
        setupViews(inflate);
        return inflate;
    }

    @Override
    public void onSelected(int position) {
        stickerAdapter.setSelectedPosition(position);
        pager.setCurrentItem(position);
    }

    /**
     * Each group adds one thumbnail and one page in the same order, which keeps the strip aligned
     * with the pager. When useThumbs is true, thumbnails come from stickerThumb/<name>.png. Otherwise each
     * group's first asset file serves as its thumbnail.
     */
    public final void addAssetStickers(String[] names, String folder, boolean useThumbs) {
        String[] files;
        if (names != null && names.length > 0) {
            if (useThumbs) {
                for (String name : names) {
                    StickerItem stickerItem = new StickerItem(-1, "stickerThumb/" + name + ".png");
                    items.add(stickerItem);
                    pagerAdapter.addFragment(AssetListFragment.newAssetInstance(folder + name));
                }
                return;
            }
            for (int i = 0; i < names.length; i++) {
                try {
                    // Without dedicated thumbnails, the first entry listed in the group folder
                    // becomes its strip image, e.g. "stickerDefault/" with group "a" listing
                    // "1.png" first gives "stickerDefault/a/1.png".
                    files = getActivity().getAssets().list(folder + names[i]);
                    StickerItem stickerItem2 = new StickerItem(-1, folder + names[i] + "/" + files[0]);
                    items.add(stickerItem2);
                    pagerAdapter.addFragment(AssetListFragment.newAssetInstance(folder + names[i]));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the folder name has %20 turned into spaces before the comparison. A null selectedName never
     * matches.
     */
    public final boolean matchesName(String selectedName, String folderName) {
        // For example, folder "My%20Pack" matches the selected name "My Pack".
        String decoded = folderName.replaceAll("%20", " ");
        return selectedName != null && selectedName.equals(decoded);
    }

    /**
     * Rebuilds every page. Downloaded folders come first, then bundled stickers unless loadDefault
     * is set, then stickerDefault. The adapter is detached during the rebuild and attached again
     * at the end. Returns the page of the folder named selectedName, or 0 when none matches.
     */
    public int reloadAndFindSelected(String selectedName) {
        items = new ArrayList();
        pagerAdapter.clear();
        pager.setAdapter(null);
        // Each sub-folder of the app's "/s/" directory is one downloaded sticker group.
        File[] files = BitmapRecycler.getDirectory(getActivity(), "/s/", "").listFiles();
        String[] defaultNames = null;
        int selected = 0;
        for (int i = 0; i < files.length; i++) {
            // A folder counts only if its name passes the sticker-folder check and it has more
            // than one entry. Complete ones become pages titled with the folder name, and
            // incomplete ones are deleted.
            if (files[i].isDirectory() && BitmapRecycler.isStickerFolder(files[i].getName()) && files[i].listFiles().length > 1) {
                if (BitmapRecycler.isComplete(files[i])) {
                    pagerAdapter.addTitledFragment(AssetListFragment.newSdcardInstance(files[i].getAbsolutePath()), files[i].getName());
                    if (matchesName(selectedName, files[i].getName())) {
                        // The new page's index is the count after adding minus one, e.g. the third
                        // page added gives 2. A later match overwrites an earlier one.
                        selected = pagerAdapter.getCount() - 1;
                    }
                    if (!(files[i].getAbsolutePath() == null || files[i].getAbsolutePath().equals(""))) {
                        if (files[i].isDirectory()) {
                            File[] folderFiles = files[i].listFiles();
                            if (folderFiles != null && folderFiles.length > 0) {
                                for (int j = 0; j < folderFiles.length; j++) {
                                    if (BitmapRecycler.isImageFile(folderFiles[j].getName())) {
                                        // Only the first image file, in listFiles order, becomes
                                        // the group's strip thumbnail.
                                        items.add(new StickerItem(folderFiles[j].getAbsolutePath(), "", "", ""));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // remove the incomplete sticker folder together with its .dat file
                    BitmapRecycler.deleteDirectory(files[i].getAbsolutePath());
                    File file = new File(files[i].getAbsolutePath() + ".dat");
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        try {
            defaultNames = getActivity().getAssets().list("stickerDefault");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (defaultNames != null && defaultNames.length > 0) {
            // Sorted so stickerDefault groups appear in name order.
            Arrays.sort(defaultNames);
        }
        boolean hasThumbFolder = false;
        try {
            // Checks for a top-level stickerThumb asset folder, which decides whether bundled
            // groups use dedicated thumbnails.
            hasThumbFolder = Arrays.asList(getResources().getAssets().list("")).contains("stickerThumb");
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        if (!loadDefault) {
            if (hasThumbFolder) {
                addAssetStickers(stickerNames, "stickers/", true);
            } else {
                addAssetStickers(stickerNames, "stickers/", false);
            }
        }
        // stickerDefault groups are added whatever loadDefault says, after all other groups.
        addAssetStickers(defaultNames, "stickerDefault/", false);
        stickerAdapter.setItems(items);
        // Attaching the adapter again after the rebuild makes the pager create its pages from the
        // new list.
        pager.setAdapter(pagerAdapter);
        return selected;
    }

    public final void setupViews(View view) {
        try {
            stickerNames = getActivity().getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stickerNames != null && stickerNames.length > 0) {
            Arrays.sort(stickerNames);
        }
        String selectedName = null;
        if (getArguments() != null) {
            selectedName = getArguments().getString("selectedSticker", null);
            loadDefault = getArguments().getBoolean("loadDefault", false);
        }
        pager = (ViewPager) view.findViewById(R.id.vpg_fragment_sticker_frame);
        pager.getLayoutParams().height = DisplayUtil.getPanelHeight();
        ((LinearLayout) view.findViewById(R.id.ll_sticker_header)).getLayoutParams().height = DisplayUtil.getHeaderHeight();
        stickerAdapter = new StickerListAdapter(items, getActivity(), this);
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        // The page listener is added after this call, so the initial selection is applied by
        // selectPosition below.
        final int selectedPosition = reloadAndFindSelected(selectedName);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                stickerAdapter.setSelectedPosition(position);
            }
        });
        stickerList = (RecyclerView) view.findViewById(R.id.rcv_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(linearLayoutManager);
        stickerList.setHasFixedSize(true);
        stickerList.setAdapter(stickerAdapter);
        // Runs after the pager, strip adapter and strip list all exist, so every step in
        // selectPosition takes effect.
        selectPosition(selectedPosition);
    }

    public void selectByName(String name) {
        if (pagerAdapter != null) {
            // A negative position means the pager adapter found no page with that name, and the
            // selection is left unchanged.
            int position = pagerAdapter.findPosition(name);
            if (position >= 0) {
                selectPosition(position);
            }
        }
    }

    /**
     * Moves the pager, the strip highlight and the strip scroll together; each step is skipped if
     * its view or adapter has not been created yet.
     */
    public void selectPosition(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
        }
        if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition(position);
        }
        if (stickerList != null) {
            stickerList.scrollToPosition(position);
        }
    }
}
