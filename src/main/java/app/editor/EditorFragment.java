package app.editor;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.home.BaseActivity;
import app.material.MaterialClickListener;
import app.material.StickerItem;


import luxury.art.heart.camera.selfie.R;

/**
 * The photo panel over the home screen: lists the photos of the pictures folder in the app's image
 * grid; a tap opens the photo in the frame editor. Back closes the panel first (isShown, hideView).
 */
public class EditorFragment extends Fragment implements MaterialClickListener {
    public static final String TAG = "EditorFragment";
    /** The panel slides up from the bottom as it opens. */
    public static int TRANSITION_MODE = 1;

    // The code gives these three flags no meaning (every caller passes false); the panel keeps them.
    public boolean first;
    public boolean second;
    public boolean third;
    /**
     * Compared with TRANSITION_MODE; the default 0 opens the panel without sliding.
     */
    public int transition;

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setSecond(boolean second) {
        this.second = second;
    }

    public void setThird(boolean third) {
        this.third = third;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Lists the public Pictures folder. replace keeps a recreated view from stacking a second
        // list.
        AssetListFragment list = AssetListFragment.newSdcardInstance(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        list.listener = this;
        getChildFragmentManager().beginTransaction().replace(R.id.fml_editor_list, list).commit();
        if (transition == TRANSITION_MODE) {
            // Starts one screen height below its place and animates up to 0.
            view.setTranslationY(getResources().getDisplayMetrics().heightPixels);
            view.animate().translationY(0);
        }
    }

    public boolean isShown() {
        // isRemoving turns true once hideView's removal is committed, so a second back press does
        // not remove the panel again.
        return isAdded() && !isRemoving();
    }

    public void hideView() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onItemSelected(StickerItem item, int position) {
        ((BaseActivity) getActivity()).openPhoto(item.getPath());
    }

    /**
     * Downloads and clicks are not acted on in this panel.
     */
    @Override
    public void onItemDownloaded(StickerItem item, int position) {
    }

    @Override
    public void onMaterialClick(StickerItem item, int position) {
    }
}
