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
 * <folder>.dat beside the folder (a copy of the pack's first image, the group's thumbnail) is
 * written last and marks the download complete. Callbacks run on the main thread.
 */
public class Downloader {

    public FragmentActivity activity;
    public Handler handler = new Handler(Looper.getMainLooper());

    public Downloader(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The folder a pack of this category is unpacked into. */
    public static File getFolder(Context context, String folder, String category) {
        String sub = "frame".equals(category) ? "/f/" : "/s/";
        return new File(BitmapRecycler.getDirectory(context, sub, ""), folder);
    }

    public static boolean isDownloaded(Context context, String folder, String category) {
        return BitmapRecycler.isComplete(getFolder(context, folder, category));
    }

    public void download(FragmentActivity activity, String url, String folder, String name, String label,
                         DownloadCallback callback, String category) {
        File target = getFolder(activity, folder, category);
        callback.onStart();
        new Thread(() -> {
            List<String> files = new ArrayList<>();
            try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
                target.mkdirs();
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    File file = new File(target, new File(entry.getName()).getName());
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(zip, out);
                    }
                    files.add(file.getAbsolutePath());
                }
                String thumb = null;
                for (String path : files) {
                    if (BitmapRecycler.isImageFile(path)) {
                        thumb = path;
                        break;
                    }
                }
                if (thumb == null) {
                    throw new IOException("no image in " + url);
                }
                try (InputStream in = new FileInputStream(thumb);
                     OutputStream out = new FileOutputStream(target.getAbsolutePath() + ".dat")) {
                    copy(in, out);
                }
                handler.post(() -> callback.onSuccess(files));
            } catch (IOException e) {
                e.printStackTrace();
                BitmapRecycler.deleteDirectory(target.getAbsolutePath());
                handler.post(callback::onFailure);
            }
        }).start();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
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
