package app.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import l.a.a_2;

/**
 * Checks permissions before gallery, fragment and camera actions; if missing, it stores the action
 * and resumes it from onPermissionResult.
 */
public final class PermissionHelper {

    public static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Same permissions as storagePermissions, listed in the opposite order.
     */
    public static final String[] storageWritePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Holds only the storage permissions, not CAMERA; capture is gated on storage access alone.
     */
    public static final String[] cameraPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String[] getStoragePermissions() {
        return storagePermissions;
    }

    public static String[] getWritePermissions() {
        return storageWritePermissions;
    }

    public static String[] getCameraPermissions() {
        return cameraPermissions;
    }

    public static void withStoragePermission(BaseActivity baseAction, int requestCode, Activity targetActivity) {
        // If permission is already granted the action runs at once; otherwise it is queued and
        // permission is requested with code 9.
        if (l.a.c_2.a((Context) baseAction, storagePermissions)) {
            baseAction.pickImageFromGallery(requestCode, targetActivity);
        } else {
            // Only one pending pick is kept; a second request before the result arrives replaces
            // the first.
            pendingPickImageCallback = new PickImageCallback(baseAction, requestCode, targetActivity);
            c.i.d.a_2.a(baseAction, storagePermissions, 9);
        }
    }

    public static void withFragmentPermission(BaseActivity baseAction,
                                              BaseActivity sysc,
                                              boolean first,
                                              boolean second,
                                              boolean third) {
        if (l.a.c_2.a((Context) baseAction, storageWritePermissions)) {
            baseAction.showGalleryFragment(sysc, first, second, third);
        } else {
            pendingFragmentCallback = new FragmentCallback(baseAction, sysc, first, second, third);
            // Code 11 must match the case in onPermissionResult that resumes
            // pendingFragmentCallback.
            c.i.d.a_2.a(baseAction, storageWritePermissions, 11);
        }
    }

    public static void withCameraPermission(BaseActivity baseAction,
                                            int requestCode,
                                            Activity targetActivity) {
        if (l.a.c_2.a((Context) baseAction, cameraPermissions)) {
            baseAction.captureImage(requestCode, targetActivity);
        } else {
            pendingCameraCallback = new CameraCallback(baseAction, requestCode, targetActivity);
            // Code 12 must match the case in onPermissionResult that resumes
            // pendingCameraCallback.
            c.i.d.a_2.a(baseAction, cameraPermissions, 12);
        }
    }

    /**
     * Each code runs its stored callback only when l.a.c_2.a accepts grantResults, then clears the
     * slot whether or not it was granted.
     */
    public static void onPermissionResult(BaseActivity baseAction, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Code 0 has no stored callback and goes straight to the activity's
            // onPermissionGranted hook.
            case 0:
                if (l.a.c_2.a(grantResults)) {
                    baseAction.onPermissionGranted();
                }
                break;
            case 1:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingCallback1 != null) {
                        pendingCallback1.b();
                    }
                }
                pendingCallback1 = null;
                break;
            case 2:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingCallback2 != null) {
                        pendingCallback2.b();
                    }
                }
                pendingCallback2 = null;
                break;
            case 3:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingCallback3 != null) {
                        pendingCallback3.b();
                    }
                }
                pendingCallback3 = null;
                break;
            case 4:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingCallback4 != null) {
                        pendingCallback4.b();
                    }
                }
                pendingCallback4 = null;
                break;
            case 5:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingCallback5 != null) {
                        pendingCallback5.b();
                    }
                }
                pendingCallback5 = null;
                break;
            case 6:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingCallback6 != null) {
                        pendingCallback6.b();
                    }
                }
                pendingCallback6 = null;
                break;
            case 7:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingCallback7 != null) {
                        pendingCallback7.b();
                    }
                }
                pendingCallback7 = null;
                break;
            case 8:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingCallback8 != null) {
                        pendingCallback8.b();
                    }
                }
                pendingCallback8 = null;
                break;
            case 9:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingPickImageCallback != null) {
                        pendingPickImageCallback.b();
                    }
                }
                pendingPickImageCallback = null;
                break;
            case 10:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingCallback10 != null) {
                        pendingCallback10.b();
                    }
                }
                pendingCallback10 = null;
                break;
            case 11:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingFragmentCallback != null) {
                        pendingFragmentCallback.b();
                    }
                }
                pendingFragmentCallback = null;
                break;
            case 12:
                if (l.a.c_2.a(grantResults)) {
                    if (pendingCameraCallback != null) {
                        pendingCameraCallback.b();
                    }
                }
                pendingCameraCallback = null;
                break;
        }
    }

    // Keep references alive only for the duration of the permission request.
    public static a_2 pendingCallback1;
    public static a_2 pendingCallback2;
    public static a_2 pendingCallback3;
    public static a_2 pendingCallback4;
    public static a_2 pendingCallback5;
    public static a_2 pendingCallback6;
    public static a_2 pendingCallback7;
    public static a_2 pendingCallback8;
    public static a_2 pendingPickImageCallback;
    public static a_2 pendingCallback10;
    public static a_2 pendingFragmentCallback;
    public static a_2 pendingCameraCallback;

    /**
     * Holds the activity only weakly, so a queued request does not keep a finished activity alive;
     * if it has been collected, a() and b() do nothing.
     */
    public static final class PickImageCallback implements a_2 {
        public final WeakReference<BaseActivity> activityRef;
        public final int requestCode;
        /**
         * targetActivity is a strong reference and stays reachable for as long as this callback is
         * stored.
         */
        public final Activity targetActivity;

        public PickImageCallback(BaseActivity baseAction, int requestCode, Activity targetActivity) {
            this.activityRef = new WeakReference<>(baseAction);
            this.requestCode = requestCode;
            this.targetActivity = targetActivity;
        }

        @Override
        public void a() {
            BaseActivity baseAction = activityRef.get();
            if (baseAction == null) {
                return;
            }
            c.i.d.a_2.a(baseAction, getStoragePermissions(), 9);
        }

        @Override
        public void b() {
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

    public static final class FragmentCallback implements a_2 {
        public final WeakReference<BaseActivity> activityRef;
        public final BaseActivity sysc;
        public final boolean first;
        public final boolean second;
        public final boolean third;

        public FragmentCallback(BaseActivity baseAction, BaseActivity sysc, boolean first, boolean second, boolean third) {
            this.activityRef = new WeakReference<>(baseAction);
            this.sysc = sysc;
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override
        public void a() {
            BaseActivity baseAction = activityRef.get();
            if (baseAction == null) {
                return;
            }
            c.i.d.a_2.a(baseAction, getWritePermissions(), 11);
        }

        @Override
        public void b() {
            BaseActivity baseAction = activityRef.get();
            if (baseAction == null) {
                return;
            }
            baseAction.showGalleryFragment(sysc, first, second, third);
        }

        @Override
        public void cancel() {
            // no-op
        }
    }

    public static final class CameraCallback implements a_2 {
        public final WeakReference<BaseActivity> activityRef;
        public final int requestCode;
        public final Activity targetActivity;

        public CameraCallback(BaseActivity baseAction, int requestCode, Activity targetActivity) {
            this.activityRef = new WeakReference<>(baseAction);
            this.requestCode = requestCode;
            this.targetActivity = targetActivity;
        }

        @Override
        public void a() {
            BaseActivity baseAction = activityRef.get();
            if (baseAction == null) {
                return;
            }
            c.i.d.a_2.a(baseAction, getCameraPermissions(), 12);
        }

        @Override
        public void b() {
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
