/*
 * Gates the gallery picker, the editor fragment and camera capture behind runtime permissions.
 * Each withX method checks its array with PermissionUtils.hasSelfPermissions. If the permissions
 * are held, it calls the BaseActivity action at once; otherwise it stores a callback in a static
 * pending slot and requests the array under its own code (9, 11 or 12).
 * BaseActivity.onRequestPermissionsResult hands the answer to onPermissionResult, which runs the
 * matching slot and clears it. Each slot holds one request, so a second request under the same
 * code before the answer replaces the first.
 */
package app.home;

import android.Manifest;
import android.app.Activity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;

public final class PermissionHelper {

    /**
     * Holds the same two permissions as storageWritePermissions but in the opposite order; each
     * array is used with its own request code.
     */
    public static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] storageWritePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] cameraPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns the shared array itself, not a copy; the callbacks' proceed methods use these
     * getters.
     */
    public static String[] getStoragePermissions() {
        return storagePermissions;
    }

    public static String[] getWritePermissions() {
        return storageWritePermissions;
    }

    public static String[] getCameraPermissions() {
        return cameraPermissions;
    }

    /**
     * Code 9: baseAction receives the permission answer, while targetActivity is the one that
     * later receives the picker result.
     */
    public static void withStoragePermission(BaseActivity baseAction, int requestCode, Activity targetActivity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(baseAction, storagePermissions)) {
            baseAction.pickImageFromGallery(requestCode, targetActivity);
        } else {
            // The callback is stored before the request so that case 9 of onPermissionResult can
            // find it.
            pendingPickImageCallback = new PickImageCallback(baseAction, requestCode, targetActivity);
            androidx.core.app.ActivityCompat.requestPermissions(baseAction, storagePermissions, 9);
        }
    }

    /**
     * Code 11: permissions are checked and requested on baseAction, while the fragment is shown on
     * host.
     */
    public static void withFragmentPermission(BaseActivity baseAction,
                                              BaseActivity host,
                                              boolean first,
                                              boolean second,
                                              boolean third) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(baseAction, storageWritePermissions)) {
            baseAction.showGalleryFragment(host, first, second, third);
        } else {
            pendingFragmentCallback = new FragmentCallback(baseAction, host, first, second, third);
            androidx.core.app.ActivityCompat.requestPermissions(baseAction, storageWritePermissions, 11);
        }
    }

    /**
     * Code 12: on grant, captureImage runs with the saved requestCode and targetActivity.
     */
    public static void withCameraPermission(BaseActivity baseAction,
                                            int requestCode,
                                            Activity targetActivity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(baseAction, cameraPermissions)) {
            baseAction.captureImage(requestCode, targetActivity);
        } else {
            pendingCameraCallback = new CameraCallback(baseAction, requestCode, targetActivity);
            androidx.core.app.ActivityCompat.requestPermissions(baseAction, cameraPermissions, 12);
        }
    }

    /**
     * Each code runs its stored callback only when PermissionUtils.verifyPermissions accepts grantResults, then clears the
     * slot whether or not it was granted.
     */
    public static void onPermissionResult(BaseActivity baseAction, int requestCode, int[] grantResults) {
        // Handles codes 0 to 12. Code 0 calls onPermissionGranted with no stored callback and
        // clears nothing, and any other code is ignored.
        switch (requestCode) {
            case 0:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    baseAction.onPermissionGranted();
                }
                break;
            case 1:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback1 != null) {
                        pendingCallback1.grant();
                    }
                }
                pendingCallback1 = null;
                break;
            case 2:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback2 != null) {
                        pendingCallback2.grant();
                    }
                }
                pendingCallback2 = null;
                break;
            case 3:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback3 != null) {
                        pendingCallback3.grant();
                    }
                }
                pendingCallback3 = null;
                break;
            case 4:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback4 != null) {
                        pendingCallback4.grant();
                    }
                }
                pendingCallback4 = null;
                break;
            case 5:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback5 != null) {
                        pendingCallback5.grant();
                    }
                }
                pendingCallback5 = null;
                break;
            case 6:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback6 != null) {
                        pendingCallback6.grant();
                    }
                }
                pendingCallback6 = null;
                break;
            case 7:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback7 != null) {
                        pendingCallback7.grant();
                    }
                }
                pendingCallback7 = null;
                break;
            case 8:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback8 != null) {
                        pendingCallback8.grant();
                    }
                }
                pendingCallback8 = null;
                break;
            case 9:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingPickImageCallback != null) {
                        pendingPickImageCallback.grant();
                    }
                }
                // Since the slot is emptied even on denial, asking again needs a fresh
                // withStoragePermission call.
                pendingPickImageCallback = null;
                break;
            case 10:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallback10 != null) {
                        pendingCallback10.grant();
                    }
                }
                pendingCallback10 = null;
                break;
            case 11:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingFragmentCallback != null) {
                        pendingFragmentCallback.grant();
                    }
                }
                pendingFragmentCallback = null;
                break;
            case 12:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCameraCallback != null) {
                        pendingCameraCallback.grant();
                    }
                }
                pendingCameraCallback = null;
                break;
        }
    }

    // Keep references alive only for the duration of the permission request.
    public static GrantableRequest pendingCallback1;
    public static GrantableRequest pendingCallback2;
    public static GrantableRequest pendingCallback3;
    public static GrantableRequest pendingCallback4;
    public static GrantableRequest pendingCallback5;
    public static GrantableRequest pendingCallback6;
    public static GrantableRequest pendingCallback7;
    public static GrantableRequest pendingCallback8;
    /**
     * Filled by withStoragePermission under code 9.
     */
    public static GrantableRequest pendingPickImageCallback;
    public static GrantableRequest pendingCallback10;
    /**
     * Filled by withFragmentPermission under code 11.
     */
    public static GrantableRequest pendingFragmentCallback;
    /**
     * Filled by withCameraPermission under code 12.
     */
    public static GrantableRequest pendingCameraCallback;

    /**
     * Holds the activity only weakly, so a queued request does not keep a finished activity alive;
     * if it has been collected, proceed() and grant() do nothing.
     */
    public static final class PickImageCallback implements GrantableRequest {
        public final WeakReference<BaseActivity> activityRef;
        public final int requestCode;
        /**
         * Held strongly, unlike activityRef, so it stays reachable while the callback is pending.
         */
        public final Activity targetActivity;

        public PickImageCallback(BaseActivity baseAction, int requestCode, Activity targetActivity) {
            this.activityRef = new WeakReference<>(baseAction);
            this.requestCode = requestCode;
            this.targetActivity = targetActivity;
        }

        @Override
        public void proceed() {
            BaseActivity baseAction = activityRef.get();
            if (baseAction == null) {
                return;
            }
            androidx.core.app.ActivityCompat.requestPermissions(baseAction, getStoragePermissions(), 9);
        }

        @Override
        public void grant() {
            BaseActivity baseAction = activityRef.get();
            if (baseAction == null) {
                return;
            }
            baseAction.pickImageFromGallery(requestCode, targetActivity);
        }

        @Override
        public void cancel() {
            // no-op
        }
    }

    /**
     * Uses the same weak-reference scheme as PickImageCallback, keeping the host (held strongly)
     * and the three editor flags for code 11.
     */
    public static final class FragmentCallback implements GrantableRequest {
        public final WeakReference<BaseActivity> activityRef;
        public final BaseActivity host;
        public final boolean first;
        public final boolean second;
        public final boolean third;

        public FragmentCallback(BaseActivity baseAction, BaseActivity host, boolean first, boolean second, boolean third) {
            this.activityRef = new WeakReference<>(baseAction);
            this.host = host;
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override
        public void proceed() {
            BaseActivity baseAction = activityRef.get();
            if (baseAction == null) {
                return;
            }
            androidx.core.app.ActivityCompat.requestPermissions(baseAction, getWritePermissions(), 11);
        }

        @Override
        public void grant() {
            BaseActivity baseAction = activityRef.get();
            if (baseAction == null) {
                return;
            }
            baseAction.showGalleryFragment(host, first, second, third);
        }

        @Override
        public void cancel() {
            // no-op
        }
    }

    /**
     * Keeps requestCode and targetActivity so captureImage can run under code 12; the activity is
     * held weakly as in PickImageCallback.
     */
    public static final class CameraCallback implements GrantableRequest {
        public final WeakReference<BaseActivity> activityRef;
        public final int requestCode;
        public final Activity targetActivity;

        public CameraCallback(BaseActivity baseAction, int requestCode, Activity targetActivity) {
            this.activityRef = new WeakReference<>(baseAction);
            this.requestCode = requestCode;
            this.targetActivity = targetActivity;
        }

        @Override
        public void proceed() {
            BaseActivity baseAction = activityRef.get();
            if (baseAction == null) {
                return;
            }
            androidx.core.app.ActivityCompat.requestPermissions(baseAction, getCameraPermissions(), 12);
        }

        @Override
        public void grant() {
            BaseActivity baseAction = activityRef.get();
            if (baseAction == null) {
                return;
            }
            baseAction.captureImage(requestCode, targetActivity);
        }

        @Override
        public void cancel() {
            // no-op
        }
    }
}
