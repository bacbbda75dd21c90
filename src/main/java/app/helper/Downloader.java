/*
 * Fetches a zip on a background thread into <folder>.part, flattens its file entries into the
 * target folder, then writes <folder>.dat and reports through DownloadCallback. onStart runs on
 * the caller's thread before the worker starts, and onSuccess or onFailure is posted to the main
 * thread. On any IOException the .part file and the whole target folder are deleted.
 */
package app.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util.BitmapRecycler;

/**
 * Downloads a material pack (a zip) and unpacks it where the editor's lists read it: frame groups
 * into files/f/<folder>/, all other packs into the sticker folder files/s/<folder>/. The file
 * <folder>.dat beside the folder comes last: for a frame group its first image (the group's
 * thumbnail), for a sticker pack the pack itself. Callbacks run on the main thread.
 */
public class Downloader {

    public FragmentActivity activity;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread no matter which thread
     * posts them.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Downloader(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The folder a pack of this category is unpacked into. */
    public static File getFolder(Context context, String folder, String category) {
        // Example: folder "hearts" with category "frame" gives the "/f/" directory plus hearts;
        // any other category, null included, goes under "/s/".
        String sub = "frame".equals(category) ? "/f/" : "/s/";
        return new File(BitmapRecycler.getDirectory(context, sub, ""), folder);
    }

    public static boolean isDownloaded(Context context, String folder, String category) {
        File target = getFolder(context, folder, category);
        // For frames the .dat is written only after every entry is unpacked, so its presence marks
        // a finished download.
        return "frame".equals(category) ? new File(target.getAbsolutePath() + ".dat").isFile() : BitmapRecycler.isComplete(target);
    }

    public void download(FragmentActivity activity, String url, String folder, String name, String label,
                         DownloadCallback callback, String category) {
        File target = getFolder(activity, folder, category);
        File pack = new File(target.getAbsolutePath() + ".part");
        File dat = new File(target.getAbsolutePath() + ".dat");
        callback.onStart();
        new Thread(() -> {
            List<String> files = new ArrayList<>();
            try {
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(pack)) {
                    copy(in, out);
                }
                target.mkdirs();
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(pack))) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        if (entry.isDirectory()) {
                            continue;
                        }
                        // Only the last part of the entry name is kept, so nested entries land
                        // directly in target; two entries with the same file name overwrite each
                        // other, and files then lists that path twice.
                        File file = new File(target, new File(entry.getName()).getName());
                        try (OutputStream out = new FileOutputStream(file)) {
                            copy(zip, out);
                        }
                        files.add(file.getAbsolutePath());
                    }
                }
                // A zip with no file entries counts as a failure and goes through the cleanup
                // below.
                if (files.isEmpty()) {
                    throw new IOException("empty pack " + url);
                }
                if ("frame".equals(category)) {
                    // the frame list shows <group>.dat as the group's thumbnail
                    try (InputStream in = new FileInputStream(files.get(0)); OutputStream out = new FileOutputStream(dat)) {
                        copy(in, out);
                    }
                    pack.delete();
                } else if (!pack.renameTo(dat)) {
                    throw new IOException("cannot keep " + dat);
                }
                handler.post(() -> callback.onSuccess(files));
            } catch (IOException e) {
                e.printStackTrace();
                pack.delete();
                BitmapRecycler.deleteDirectory(target.getAbsolutePath());
                handler.post(callback::onFailure);
            }
        }).start();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8 KB chunks until read returns -1. Neither stream is closed here, so the
        // callers' try-with-resources own them; on a ZipInputStream it stops at the end of the
        // current entry.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    public interface DownloadCallback {
        void onStart();

        void onSuccess(List<String> files);

        void onFailure();
    }
}
