/*
 * Shared base for the home screens that starts image sources (gallery picker, camera capture,
 * in-app gallery, editor fragment), opens the cut, frame and slim-body editors, and offers store,
 * share and two-press exit actions. The permission-gated entry points run an
 * InterstitialGate.runAfterAd lambda that calls a PermissionHelper.withX method. That method
 * either acts at once or stores a callback and requests permissions. onRequestPermissionsResult
 * then forwards the answer to PermissionHelper.onPermissionResult, which calls back into
 * pickImageFromGallery, captureImage or showGalleryFragment. Results of startActivityForResult
 * reach the Activity passed in, which need not be this one.
 */
package app.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import art.luxury.activity.CutActivity;
import art.luxury.activity.FrameEditorActivity;
import art.luxury.activity.GalleryActivity;
import art.luxury.activity.SlimBodyActivity;
import art.luxury.mainHome.StartHomeActivity;

import app.ads.AdFragmentBase;
import app.dialog.ConfirmDialog;
import app.helper.DialogHelper;
import app.editor.EditorFragment;
import app.model.StickerItemList;
import app.util.BitmapRecycler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;

import luxury.art.heart.camera.selfie.R;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set by the first back press when no editor fragment is shown, and cleared by a runnable
     * posted for 2000 ms later. A second press while it is still true finishes through
     * super.onBackPressed.
     */
    public boolean exitPressedOnce = false;

    /** Optional override that subclasses can use to react to granted runtime requests. */

    public void onPermissionGranted() {
        // Default no-op implementation.
    }

    /**
     * Sends a chooser for an ACTION_GET_CONTENT intent with any image MIME type, so the picked
     * image comes back to the given activity's onActivityResult under requestCode. If no app can
     * handle it, a toast with the no-gallery string is shown instead; that string is read from
     * this activity's resources, not from activity's.
     */
    public void pickImageFromGallery(int requestCode, Activity activity) {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        try {
            activity.startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached with request code 509 from openGalleryWithPermission, so that flow also ends in
     * captureImage.
     */
    public void captureWithPermission(final int requestCode, final BaseActivity host) {
        // Runs the camera permission check and capture through InterstitialGate.runAfterAd, using host as both
        // the permission host and the result receiver.
        kit.shared.core.modules.ads.InterstitialGate.runAfterAd(host, () -> PermissionHelper.withCameraPermission(host, requestCode, host));
    }

    /**
     * Tries the store app's market scheme first. If no activity handles it, it falls back to the
     * web search URL, and if that also fails the exception is swallowed and nothing is shown.
     */
    public void openMarketApps(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio")));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio")));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Looks up targetId in activity's layout rather than this one's, and leaves things unchanged
     * when the id is not found.
     */
    public void setCollageTitle(Activity activity, int targetId) {
        TextView tv = activity.findViewById(targetId);
        if (tv != null) {
            tv.setText("Collage");
        }
    }

    /**
     * Starts the cut screen with fixed extras (from -3, shop false) beside the path and
     * orientation; CutActivity reads them by these keys.
     */
    public void openCutActivity(Activity activity, String path, int orientation) {
        Intent intent = new Intent(activity, CutActivity.class);
        intent.putExtra("from", -3);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("shop", false);
        activity.startActivity(intent);
    }

    public void openFrameEditor(Activity activity, String imagePath, int orientation, boolean shop) {
        // The size is computed against this activity's context, with arguments 1 and 1500.0f, even
        // when activity is a different screen.
        int maxSize = BitmapRecycler.getMaxImageSize(this, 1, 1500.0f);
        Intent frameIntent = new Intent(activity, FrameEditorActivity.class);
        frameIntent.putExtra("selectedImagePath", imagePath);
        frameIntent.putExtra("MAX_SIZE", maxSize);
        frameIntent.putExtra("orientationImage", orientation);
        // selectedSticker depends only on whether the static StickerItemList.items is set:
        // non-null gives _default_overlay, null gives sticker.
        if (StickerItemList.items != null) {
            frameIntent.putExtra("selectedSticker", "_default_overlay");
        } else {
            frameIntent.putExtra("selectedSticker", "sticker");
        }
        // Only when shop is true does the editor also get typeItem sticker; otherwise just shop
        // false is sent.
        if (shop) {
            frameIntent.putExtra("shop", true);
            frameIntent.putExtra("typeItem", "sticker");
        } else {
            frameIntent.putExtra("shop", false);
        }
        // Every call through this method passes selectedFrameType -2.
        frameIntent.putExtra("selectedFrameType", -2);
        activity.startActivity(frameIntent);
    }

    /** Opens a photo file of the album or the collage panel in the frame editor, turned by its EXIF orientation. */
    public void openPhoto(String path) {
        // Reading the orientation can throw IOException; the editor is then not opened and only
        // the stack trace is printed.
        try {
            openFrameEditor(this, path, BitmapRecycler.getImageOrientation(path), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the frame editor only when the returned intent carries editMore true; a null intent
     * or a missing extra does nothing. The path is taken from the imagePath extra, and an
     * orientation read failure skips the editor.
     */
    public void handleEditMore(Intent data, Activity from) {
        if (data != null && data.getBooleanExtra("editMore", false)) {
            String editedPath = data.getStringExtra("imagePath");
            try {
                openFrameEditor(from, editedPath, BitmapRecycler.getImageOrientation(editedPath), false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses request code 101 and goes straight to captureImage, skipping the ad and permission
     * steps that captureWithPermission runs.
     */
    public void startCamera(StartHomeActivity from) {
        captureImage(101, from);
    }

    /**
     * Online, it shows the container, hides the placeholder and replaces the container's content
     * with fragment. Offline, it reverses the visibility and the fragment is never added. Missing
     * views are tolerated through null checks, but fragment must not be null when online.
     */
    public void showFragmentOrPlaceholder(AdFragmentBase fragment,
                                          boolean isIconStyle,
                                          int cornerRadiusDp,
                                          int containerId,
                                          int placeholderId,
                                          StartHomeActivity activity) {
        View container = activity.findViewById(containerId);
        View placeholder = activity.findViewById(placeholderId);
        if (BitmapRecycler.isNetworkAvailable(activity)) {
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            if (placeholder != null) {
                placeholder.setVisibility(View.GONE);
            }

            // Icon style switches the fragment to server ads before it is attached.
            if (isIconStyle) {
                fragment.enableServerAds();
            }

            // A radius of 0 or less keeps the fragment's own corners.
            if (cornerRadiusDp > 0) {
                fragment.setCornerRadius(cornerRadiusDp);
            }

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(containerId, fragment, null);
            ft.commit();

        } else {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            if (placeholder != null) {
                placeholder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Routes into captureWithPermission with request code 509, so the result arrives in host's
     * onActivityResult under that code.
     */
    public void openGalleryWithPermission(BaseActivity host) {
        captureWithPermission(509, host);
    }

    public void showGalleryFragment(BaseActivity host, boolean first, boolean second, boolean third) {
        // The fragment is shown first and the flags are copied onto it afterwards; the transition
        // mode is set only when second is false.
        EditorFragment fragment = DialogHelper.showEditorFragment(host, R.id.fml_main_gallery_fragment_container, true);
        fragment.setFirst(first);
        fragment.setSecond(second);
        fragment.setThird(third);
        if (!second) {
            fragment.setTransition(EditorFragment.TRANSITION_MODE);
        }
    }

    /**
     * Builds an ACTION_IMAGE_CAPTURE intent whose EXTRA_OUTPUT points at a fixed temp JPEG name,
     * so the camera app writes there and each capture overwrites the last. Only
     * ActivityNotFoundException is caught; other failures propagate to the caller.
     */
    public void captureImage(int requestCode, Activity act) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File tmpPath;
            // From Android N (API 24) on, the file comes from BitmapRecycler.getTempFile and read
            // access to the URI is granted; earlier versions use the external storage root
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                tmpPath = BitmapRecycler.getTempFile("tmppic141218.jpg", act, "", "");
            } else {
                tmpPath = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, BitmapRecycler.getUriForFile(act, tmpPath, false));
            act.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(act, "No camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same ad-then-permission flow as captureWithPermission, but it checks the storage permissions
     * and ends in pickImageFromGallery. The home screen calls it with 103 for cut and 104 for slim
     * body.
     */
    public void pickImageWithPermission(final int requestCode, final BaseActivity host) {
        kit.shared.core.modules.ads.InterstitialGate.runAfterAd(host, () -> PermissionHelper.withStoragePermission(host, requestCode, host));
    }

    public void showMoreAppsDialog(final Activity activity) {
        // Only the confirm button's listener opens the store.
        ConfirmDialog.show(activity, "Would you like to try more apps?", "This action will take you to the google play store", "Ok", true, true,
                (dialog, which) -> openMarketApps(activity));
    }

    public void setAppTitle(Activity activity, int targetId) {
        TextView tv = activity.findViewById(targetId);
        if (tv != null) {
            tv.setText(" Heart Camera Selfie");
        }
    }

    /**
     * Sends HairColor true along with the path and orientation to SlimBodyActivity.
     */
    public void openSlimBody(Activity activity, String path, int orientation) {
        Intent intent = new Intent(activity, SlimBodyActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("HairColor", true);
        activity.startActivity(intent);
    }

    public void openGalleryFromHome(StartHomeActivity activity) {
        openDefaultGallery(activity);
    }

    /**
     * After the ad gate it needs the storageWritePermissions set, then shows the editor fragment
     * with all three flags false, so the transition mode is applied.
     */
    public void openDefaultGallery(final BaseActivity baseAction) {
        kit.shared.core.modules.ads.InterstitialGate.runAfterAd(baseAction, () -> PermissionHelper.withFragmentPermission(baseAction, baseAction, false, false, false));
    }

    public void openGalleryActivity(final Activity activity) {
        // Starts GalleryActivity after the ad gate, with no permission check.
        kit.shared.core.modules.ads.InterstitialGate.runAfterAd(activity, () -> activity.startActivity(new Intent(activity, GalleryActivity.class)));
    }

    @Override
    public void onBackPressed() {
        // A visible editor fragment takes the back press by hiding itself; the double-press exit
        // logic runs only when none is shown.
        EditorFragment collageFragment = DialogHelper.findEditorFragment(BaseActivity.this);
        if (collageFragment != null && collageFragment.isShown()) {
            collageFragment.hideView();
        } else {
            if (exitPressedOnce) {
                super.onBackPressed();
            } else {
                exitPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.please_click_back_to_exit), Toast.LENGTH_SHORT).show();
                // Example: a press at 0 s shows the toast, a press at 1.5 s exits, but a press at
                // 2.5 s finds the flag reset and only shows the toast again.
                new Handler().postDelayed(() -> exitPressedOnce = false, 2000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded; PermissionHelper matches requestCode against its own codes
        // and runs the stored action only when the grants pass.
        PermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Shares a plain-text store link built from the running package name through a chooser. The
     * View parameter fits a click-handler signature, but it is not read.
     */
    public void shareApp(final View v) {
        final String appPackageName = getApplicationContext().getPackageName();
        final String appLink = "Link app: " + "https://play.google.com/store/apps/details?id=" + appPackageName;

        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
    }
}
