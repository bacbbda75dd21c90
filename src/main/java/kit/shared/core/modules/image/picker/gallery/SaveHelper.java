package kit.shared.core.modules.image.picker.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.BitmapRecycler;

/**
 * Takes a picked image (an ACTION_GET_CONTENT result, or the camera file tmppic141218.jpg when
 * the result has no data), copies it to a local file off the UI thread, and reports start, ready
 * (path set) and end on the main thread.
 */
public class SaveHelper {

    /** Start, ready and end of one pick; the onSave… methods default to the onProcess… ones. */
    public interface SaveListener {
        default void onProcessStart() {
        }

        default void onImageReady() {
        }

        default void onProcessEnd() {
        }

        default void onSaveStarted() {
            onProcessStart();
        }

        default void onSaveComplete() {
            onImageReady();
        }

        default void onSaveFinished() {
            onProcessEnd();
        }
    }

    public Context context;
    public SaveListener listener;
    /** The local copy of the last picked image. */
    public String outputPath;
    /** Same path as outputPath. */
    public String imagePath;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SaveHelper(Context context) {
        this.context = context;
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    public void setSaveListener(SaveListener listener) {
        setListener(listener);
    }

    public void handleActivityResult(Intent data, int requestCode) {
        handleResult(data, requestCode);
    }

    /** data null: the camera wrote the image into tmppic141218.jpg. */
    public void handleResult(Intent data, int requestCode) {
        // Called on the calling thread before the copy starts; onSaveFinished always follows on
        // the main thread.
        listener.onSaveStarted();
        new Thread(() -> {
            // The same file each time, so a new pick overwrites the previous copy.
            File out = new File(context.getFilesDir(), "picked_image");
            boolean ok;
            // Without data the camera file is read; otherwise the content Uri of the result.
            try (InputStream in = data == null
                    ? new FileInputStream(BitmapRecycler.getTempFile("tmppic141218.jpg", context, "", ""))
                    : context.getContentResolver().openInputStream(data.getData());
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
                ok = true;
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                ok = false;
            }
            final boolean saved = ok;
            mainHandler.post(() -> {
                if (saved) {
                    // The paths are set before onSaveComplete so the listener can read them; on
                    // failure they keep the previous pick.
                    outputPath = out.getAbsolutePath();
                    imagePath = outputPath;
                    listener.onSaveComplete();
                }
                listener.onSaveFinished();
            });
        }).start();
    }
}
