/*
 * Home activity that routes captured or picked photos to editing screens. onCreate builds a
 * progress helper, the media picker and a HomeOptionActivity delegate, which receives saved state,
 * new intents and every activity result. Camera results 509 and 510 read a fixed temporary file,
 * find its rotation and open the frame editor or the cut screen. Results 100 to 199 store the
 * request code and pass the intent to the picker. The picker's onImageReady callback later reads
 * that stored code, and the rotation field, to choose a screen.
 */
package art.luxury.mainHome;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import app.home.BaseActivity;
import app.home.HomeOptionActivity;

import app.core.util.EffectHelper;
import app.util.DisplayUtil;
import app.util.BitmapRecycler;

import kit.shared.core.modules.image.picker.gallery.SaveHelper;

import java.io.File;
import java.io.IOException;

public class StartHomeActivity extends BaseActivity {
    /**
     * Set in onCreate, so onActivityResult and onNewIntent rely on onCreate having run.
     */
    public StartHomeActivity delegate;

    public EffectHelper progressDialog;
    public SaveHelper mediaPicker;

    public int rotation = 0;
    /**
     * Stays -1 until a 100–199 result arrives; with -1, onImageReady falls through to the plain
     * frame editor.
     */
    public int requestCode = -1;

    /**
     * Empty here; the delegate is a HomeOptionActivity, which is assignable to this type and so
     * supplies the behavior.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate sees every result, including cancelled ones, before the checks below.
        delegate.handleActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (mediaPicker == null) {
                initMediaPicker();
            }

            // photo taken with the camera into the temporary file
            if (requestCode == 509 || requestCode == 510) {
                File file;
                // The temporary file's location is picked by API level, with the same file name on
                // both paths.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    file = BitmapRecycler.createImageFile("tmppic141218.jpg", this, "", "");
                }
                else {
                    file = new File(Environment.getExternalStorageDirectory(),
                            "tmppic141218.jpg");
                }

                Uri uri = BitmapRecycler.getUriForFile(this, file, true);
                // This local shadows the rotation field, so the camera path leaves the field
                // unchanged.
                int rotation = 0;
                try {
                    rotation = BitmapRecycler.getImageRotation(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (requestCode == 509) {
                    openFrameEditor(this, uri.getPath(), rotation, false);
                }
                else if (requestCode == 510) {
                    openCutActivity(this, uri.getPath(), rotation);
                }
            }
           else if ((requestCode >= 100) && (requestCode < 200)) {

               // Stored before handleResult so the asynchronous onImageReady can branch on it.
               this.requestCode = requestCode;
               mediaPicker.handleResult(data, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.setup(this);

        progressDialog = new EffectHelper(this);
        initMediaPicker();
        delegate = new HomeOptionActivity(this);
        delegate.onSavedState(savedInstanceState);
        handleEditMore(getIntent(), this);
    }

    public void onSavedState(Bundle outState) {
    }

    public void onIntent(Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate.onIntent(intent);
    }

    public void initMediaPicker() {

        mediaPicker = new SaveHelper(this);
        mediaPicker.setListener(new SaveHelper.SaveListener() {

            @Override
            public void onProcessEnd() {
                // Paired with showProgress in onProcessStart, so the dialog spans one picker run.
                progressDialog.hideProgress();
            }

            @Override
            public void onImageReady() {
                try {
                    rotation = BitmapRecycler.getImageRotation(mediaPicker.imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 103 opens cut, 101 the frame editor with true, 104 slim body and 105 nothing;
                // every other code, such as 102 or -1, opens the frame editor with false.
                if (requestCode == 103) {
                    openCutActivity(StartHomeActivity.this, mediaPicker.imagePath, rotation);
                }
                else if (requestCode == 101) {
                    openFrameEditor(StartHomeActivity.this, mediaPicker.imagePath, rotation, true);
                }
                else if (requestCode == 104) {
                    openSlimBody(StartHomeActivity.this, mediaPicker.imagePath, rotation);
                }
                else if (requestCode == 105) {
                    // nothing to open for this request
                }
                else {
                    openFrameEditor(StartHomeActivity.this, mediaPicker.imagePath, rotation, false);
                }
            }

            @Override
            public void onProcessStart() {
                progressDialog.showProgress();
            }
        });
    }
}
