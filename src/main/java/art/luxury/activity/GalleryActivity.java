package art.luxury.activity;

import android.os.Bundle;
import android.os.Environment;

import app.editor.AssetListFragment;
import app.home.BaseActivity;
import app.material.MaterialClickListener;
import app.material.StickerItem;


import luxury.art.heart.camera.selfie.R;

/**
 * The album: the photos of the device's pictures folder in the app's image grid; a tap opens the
 * photo in the frame editor.
 */
public class GalleryActivity extends BaseActivity implements MaterialClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Only on first creation: after a recreation the fragment manager restores the list
        // fragment itself, so replacing again would rebuild it and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fml_gallery_list, AssetListFragment.newSdcardInstance(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()))
                    .commit();
        }
    }

    @Override
    public void onItemSelected(StickerItem item, int position) {
        openPhoto(item.getPath());
    }

    /**
     * Grid items here are device photos, so download and material events need no handling.
     */
    @Override
    public void onItemDownloaded(StickerItem item, int position) {
    }

    @Override
    public void onMaterialClick(StickerItem item, int position) {
    }

    @Override
    public void onBackPressed() {
        // The album closes on back (the home screens' back-to-exit does not apply here).
        finish();
    }
}
