package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import app.core.util.ToastHelper;
import luxury.art.heart.camera.selfie.R;

/**
 * Static bitmap, file, screen and style helpers shared by the screens.
 */
public class BitmapRecycler {

    /**
     * Longest image side (px) that fits count ARGB_8888 bitmaps into an eighth of the app's
     * heap, never more than maxSize.
     */
    public static int computeMaxSize(Context context, int count, float maxSize) {
        // One eighth of the most the app's heap may grow to.
        long bytes = Runtime.getRuntime().maxMemory() / 8L;
        // At 4 bytes per ARGB_8888 pixel, count below 1 counts as 1. For example, a 256 MiB heap
        // gives 32 MiB, and for one image sqrt(33554432 / 4) is about 2896 px.
        int side = (int) Math.sqrt(bytes / (4.0 * Math.max(count, 1)));
        return (int) Math.min(side, maxSize);
    }

    public static int getMaxImageSize(Context context, int count, float maxSize) {
        return computeMaxSize(context, count, maxSize);
    }

    public static void releaseMemory(Context context) {
        // Only a hint to the runtime. It frees nothing still referenced.
        System.gc();
    }

    public static void applyTabStyle(TabLayout tabLayout, Context context) {
        int normal = ContextCompat.getColor(context, R.color.main_title_text);
        int selected = ContextCompat.getColor(context, R.color.red_main);
        tabLayout.setSelectedTabIndicatorColor(selected);
        tabLayout.setTabTextColors(normal, selected);
    }

    public static void setupTabLayout(TabLayout tabLayout, Context context) {
        applyTabStyle(tabLayout, context);
    }

    public static void setupTabs(TabLayout tabLayout, Context context) {
        applyTabStyle(tabLayout, context);
    }

    /** The file's EXIF orientation constant (ExifInterface.ORIENTATION_*). */
    public static int readRotation(String path) throws IOException {
        // A file without the tag reads as ORIENTATION_NORMAL. An unreadable file throws
        // IOException.
        return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    public static int getImageRotation(String path) throws IOException {
        // A null path reads nothing and counts as upright.
        return path == null ? ExifInterface.ORIENTATION_NORMAL : readRotation(path);
    }

    public static int getImageOrientation(String path) throws IOException {
        return readRotation(path);
    }

    /** Turns the bitmap upright for an EXIF orientation constant; path is the file it came from. */
    public static Bitmap applyRotation(Bitmap bitmap, String path, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;
            default:
                // Any other constant, flips included, returns the same bitmap object unchanged.
                return bitmap;
        }
        // This is a new bitmap; the original is not recycled. For 90 and 270 the width and height
        // swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales the bitmap up to a width of 500 px. */
    public static Bitmap upscale(Bitmap bitmap) {
        return scaleToWidth(bitmap, 500);
    }

    /** Scales the bitmap down to a width of 1500 px. */
    public static Bitmap downscale(Bitmap bitmap) {
        return scaleToWidth(bitmap, 1500);
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // The height keeps the aspect ratio and is at least 1. For example, 1000x750 scaled to a
        // width of 500 gives 500x375.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The file name in the app's files folder (sub-folder folder, name + suffix); same name, same file. */
    public static File createImageFile(String name, Context context, String folder, String suffix) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        // The same name returns the same path, so a new write replaces the earlier file.
        return new File(dir, name + suffix);
    }

    public static File getTempFile(String name, Context context, String folder, String suffix) {
        return createImageFile(name, context, folder, suffix);
    }

    /** asFile: a file Uri (getPath() is the file path); otherwise a content Uri of the app's FileProvider. */
    public static Uri getUriForFile(Context context, File file, boolean asFile) {
        if (asFile) {
            return Uri.fromFile(file);
        }
        // The authority must match the FileProvider declared for this package, and the file must
        // lie in one of its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when nothing is connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dpToPx(int dp, Context context) {
        // Truncated toward zero: 10 dp at density 1.5 gives 15 px, and 1 dp at density 0.75 gives
        // 0.
        return (int) dpToPx((float) dp, context);
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(dp, context);
    }

    /** The app storage folder files/sub/name, created when missing. */
    public static File getDirectory(Context context, String sub, String name) {
        // sub and name are joined without a separator, so sub must end with "/" for name to be a
        // sub-folder.
        File dir = new File(context.getFilesDir(), sub + name);
        dir.mkdirs();
        return dir;
    }

    /** Downloaded folders are named plainly; hidden (dot) entries are not material folders. */
    public static boolean isStickerFolder(String name) {
        return !name.startsWith(".");
    }

    /**
     * A download is finished once the folder holds every entry of its pack, the zip "folder.dat"
     * kept beside it; without the pack it is not.
     */
    public static boolean isComplete(File folder) {
        try (ZipFile pack = new ZipFile(folder.getAbsolutePath() + ".dat")) {
            // Extra files still count as complete. ZipFile.size() counts every entry, folder
            // entries included.
            return folder.list().length >= pack.size();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isImageFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        // listFiles returns null for a path that is not a readable folder. Then only the final
        // delete is tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        // The result covers only the top folder, which fails to delete while any child remains.
        return dir.delete();
    }

    /** A name with an extension ("name.ext"). */
    public static boolean isFileName(String name) {
        // Greater than 0, so a leading dot alone (".nomedia") is not an extension: "a.png" passes,
        // "a" does not.
        return name.lastIndexOf('.') > 0;
    }

    /** Pixel length of a render's longer side: size, limited by memory. */
    public static int getPixelSize(Context context, float size) {
        return computeMaxSize(context, 1, size);
    }

    /** Styles a bar whose progress is an alpha 0-255. */
    public static void setupSeekBar(Activity activity, SeekBar seekBar) {
        ColorStateList red = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.red_main));
        // A max of 255 makes the progress usable directly as an alpha.
        seekBar.setMax(255);
        seekBar.setProgressTintList(red);
        seekBar.setThumbTintList(red);
    }

    public static void hideKeyboard(Activity activity) {
        ToastHelper.hideKeyboard(activity);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Opens the store listing, or its web page when no store app is there. */
    public static void openStorePage(String packageName, Activity activity) {
        try {
            // The market scheme throws ActivityNotFoundException when no store app handles it. The
            // web page is the fallback.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
