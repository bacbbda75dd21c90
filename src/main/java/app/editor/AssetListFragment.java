/*
 * Shows a five-column vertical grid of sticker images from one source chosen by the fragment
 * arguments: either a directory on storage under "sdcard" or an app asset folder under "assets".
 * Each static factory sets exactly one of these keys. initViews builds the item list from
 * whichever key is set, and uses the storage path whenever it is non-empty. The click listener is
 * taken from the host context in onAttach and handed to the adapter in initViews, so onAttach has
 * to run first for taps to reach the host.
 */
package app.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;

import app.adapter.AssetAdapter;
import app.material.MaterialClickListener;
import app.material.StickerItem;
import app.util.BitmapRecycler;
import app.util.DisplayUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import luxury.art.heart.camera.selfie.R;

public class AssetListFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public MaterialClickListener listener;
    public AssetAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_list_frame;
    }

    @Override
    public void initViews(View view) {
        // The factories put only one of the two keys, so the other reads as null here; a null or
        // empty sdcard value sends control to the asset branch.
        String asset = getArguments().getString("assets");
        String sdcard = getArguments().getString("sdcard");

        List<StickerItem> stickerItems = new ArrayList();
        if (sdcard != null && !sdcard.equals("")) {
            File sdCardFile = new File(sdcard);
            if (sdCardFile.isDirectory()) {
                File[] filesList = sdCardFile.listFiles();
                if (filesList != null && filesList.length > 0) {
                    // Sorting File objects orders them by path name, which gives a stable order in
                    // the grid; entries whose names fail the image check are skipped.
                    Arrays.sort(filesList);
                    for (int index = 0; index < filesList.length; index++) {

                        if (BitmapRecycler.isImageFile(filesList[index].getName())) {
                            stickerItems.add(new StickerItem(filesList[index].getAbsolutePath(), "", "", ""));
                        }

                    }
                }
            }
        } else {
            try {
                // Asset entries are listed relative to the folder, so each item path is rebuilt as
                // folder plus "/" plus name, e.g. "stickers/hearts" with entry "a.png" gives
                // "stickers/hearts/a.png". If listing fails, the grid is shown with no items.
                String[] assetFiles = getActivity().getAssets().list(asset);
                for (String assetFile : assetFiles) {
                    stickerItems.add(new StickerItem(-1, asset + "/" + assetFile));
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        adapter = new AssetAdapter(stickerItems, hostContext, listener);
        recyclerView = view.findViewById(R.id.rcv_data);
        // The grid height is pinned to the shared panel height, so its size does not depend on how
        // many items it holds.
        recyclerView.getLayoutParams().height = DisplayUtil.getPanelHeight();
        GridLayoutManager layoutManager = new GridLayoutManager(hostContext, 5);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void afterViewReady() {
    }

    @Override
    public void onFragmentCreated() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement MaterialClickListener leaves listener null, and that
            // null is what the adapter receives.
            listener = (MaterialClickListener) context;
        } catch (ClassCastException ex) {
            //invalid activity
        }
    }

    /**
     * Factory for the asset variant; folder is a path inside the app's assets.
     */
    public static AssetListFragment newAssetInstance(String folder) {
        Bundle b = new Bundle();
        b.putString("assets", folder);
        AssetListFragment f = new AssetListFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Factory for the storage variant; folder is a directory path on the device.
     */
    public static AssetListFragment newSdcardInstance(String folder) {
        Bundle b = new Bundle();
        b.putString("sdcard", folder);
        AssetListFragment f = new AssetListFragment();
        f.setArguments(b);
        return f;
    }
}
