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

/**
 * Sticker picker with a horizontal strip of thumbnails above a pager holding one grid per sticker
 * group. Thumbnail index and page index must stay equal.
 */
public class StickerFragment extends Fragment implements IntCallback {

    public List<StickerItem> items;
    public StickerListAdapter stickerAdapter;
    public StickerPagerAdapter pagerAdapter;
    public ViewPager pager;
    public RecyclerView stickerList;
    public String[] stickerNames;
    public boolean loadDefault;

    public StickerFragment() {
    }

    public static StickerFragment newInstance(Bundle bundle, boolean z) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("loadDefault", z);
        StickerFragment stickerFragment = new StickerFragment();
        stickerFragment.setArguments(bundle);
        return stickerFragment;
    }

    public void onReset() {
    }

    public void refreshAdapters() {
        androidx.viewpager.widget.PagerAdapter fragmentPagerAdapter = this.pagerAdapter;
        if (fragmentPagerAdapter != null) {
            fragmentPagerAdapter.notifyDataSetChanged();
        }
        RecyclerView.Adapter listAdapter = this.stickerAdapter;
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_sticker_frame, viewGroup, false);
        setupViews(inflate);
        return inflate;
    }

    @Override
    public void onSelected(int i) {
        stickerAdapter.setSelectedPosition(i);
        pager.setCurrentItem(i);
    }

    /**
     * Each group adds one thumbnail and one page in the same order, which keeps the strip aligned
     * with the pager. When z is true, thumbnails come from stickerThumb/<name>.png. Otherwise each
     * group's first asset file serves as its thumbnail.
     */
    public final void addAssetStickers(String[] strArr, String str, boolean z) {
        String[] strArr2;
        if (strArr != null && strArr.length > 0) {
            if (z) {
                for (String str2 : strArr) {
                    StickerItem stickerItem = new StickerItem(-1, "stickerThumb/" + str2 + ".png");
                    items.add(stickerItem);
                    pagerAdapter.addFragment(AssetListFragment.newAssetInstance(str + str2));
                }
                return;
            }
            for (int i2 = 0; i2 < strArr.length; i2++) {
                try {
                    strArr2 = getActivity().getAssets().list(str + strArr[i2]);
                    StickerItem stickerItem2 = new StickerItem(-1, str + strArr[i2] + "/" + strArr2[0]);
                    items.add(stickerItem2);
                    pagerAdapter.addFragment(AssetListFragment.newAssetInstance(str + strArr[i2]));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the folder name has %20 turned into spaces before the comparison. A null str never
     * matches.
     */
    public final boolean matchesName(String str, String str2) {
        String decoded = str2.replaceAll("%20", " ");
        return str != null && str.equals(decoded);
    }

    /**
     * Rebuilds every page. Downloaded folders come first, then bundled stickers unless loadDefault
     * is set, then stickerDefault. The adapter is detached during the rebuild and attached again
     * at the end. Returns the page of the folder named str, or 0 when none matches.
     */
    public int reloadAndFindSelected(String str) {
        items = new ArrayList();
        pagerAdapter.clear();
        pager.setAdapter(null);
        File[] listFiles = BitmapRecycler.getDirectory(getActivity(), "/s/", "").listFiles();
        String[] strArr = null;
        int i = 0;
        for (int i2 = 0; i2 < listFiles.length; i2++) {
            // Folders with one entry or fewer are ignored completely and are not deleted.
            if (listFiles[i2].isDirectory() && BitmapRecycler.isStickerFolder(listFiles[i2].getName()) && listFiles[i2].listFiles().length > 1) {
                if (BitmapRecycler.isComplete(listFiles[i2])) {
                    pagerAdapter.addTitledFragment(AssetListFragment.newSdcardInstance(listFiles[i2].getAbsolutePath()), listFiles[i2].getName());
                    if (matchesName(str, listFiles[i2].getName())) {
                        // The matching folder was just added as the last page, so its index is the
                        // count minus one.
                        i = pagerAdapter.getCount() - 1;
                    }
                    if (!(listFiles[i2].getAbsolutePath() == null || listFiles[i2].getAbsolutePath().equals(""))) {
                        if (listFiles[i2].isDirectory()) {
                            File[] listFiles2 = listFiles[i2].listFiles();
                            if (listFiles2 != null && listFiles2.length > 0) {
                                // Only the first image file becomes the folder's thumbnail.
                                for (int i3 = 0; i3 < listFiles2.length; i3++) {
                                    if (BitmapRecycler.isImageFile(listFiles2[i3].getName())) {
                                        items.add(new StickerItem(listFiles2[i3].getAbsolutePath(), "", "", ""));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // remove the incomplete sticker folder together with its .dat file
                    BitmapRecycler.deleteDirectory(listFiles[i2].getAbsolutePath());
                    File file = new File(listFiles[i2].getAbsolutePath() + ".dat");
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        try {
            strArr = getActivity().getAssets().list("stickerDefault");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (strArr != null && strArr.length > 0) {
            Arrays.sort(strArr);
        }
        boolean z = false;
        try {
            // Whether a stickerThumb folder exists at the assets root decides where the bundled
            // thumbnails come from.
            z = Arrays.asList(getResources().getAssets().list("")).contains("stickerThumb");
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        if (!loadDefault) {
            if (z) {
                addAssetStickers(stickerNames, "stickers/", true);
            } else {
                addAssetStickers(stickerNames, "stickers/", false);
            }
        }
        addAssetStickers(strArr, "stickerDefault/", false);
        stickerAdapter.setItems(items);
        pager.setAdapter(pagerAdapter);
        return i;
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
        String str = null;
        if (getArguments() != null) {
            str = getArguments().getString("selectedSticker", null);
            loadDefault = getArguments().getBoolean("loadDefault", false);
        }
        pager = (ViewPager) view.findViewById(R.id.vpg_fragment_sticker_frame);
        pager.getLayoutParams().height = DisplayUtil.getPanelHeight();
        ((LinearLayout) view.findViewById(R.id.ll_sticker_header)).getLayoutParams().height = DisplayUtil.getHeaderHeight();
        // Items is still null here. reloadAndFindSelected builds the list and passes it through
        // setItems.
        stickerAdapter = new StickerListAdapter(items, getActivity(), this);
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        // Must run after the pager and both adapters exist, since it fills and attaches them.
        final int selectedPosition = reloadAndFindSelected(str);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int i) {
            }

            @Override
            public final void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public final void onPageSelected(int i) {
                stickerAdapter.setSelectedPosition(i);
            }
        });
        stickerList = (RecyclerView) view.findViewById(R.id.rcv_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // A horizontal strip of thumbnails.
        linearLayoutManager.setOrientation(0);
        stickerList.setLayoutManager(linearLayoutManager);
        stickerList.setHasFixedSize(true);
        stickerList.setAdapter(stickerAdapter);
        // Applied after the strip has its adapter, so scrolling to the selected thumbnail can take
        // effect.
        selectPosition(selectedPosition);
    }

    /**
     * Names that are not found, giving a negative position, leave the current selection unchanged.
     */
    public void selectByName(String str) {
        if (pagerAdapter != null) {
            int position = pagerAdapter.findPosition(str);
            if (position >= 0) {
                selectPosition(position);
            }
        }
    }

    /**
     * Keeps the pager page, the highlighted thumbnail and the strip's scroll position in step.
     * Each view is null-checked because this may run before setup.
     */
    public void selectPosition(int i) {
        if (pager != null) {
            pager.setCurrentItem(i);
        }
        if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition(i);
        }
        if (stickerList != null) {
            stickerList.scrollToPosition(i);
        }
    }
}
