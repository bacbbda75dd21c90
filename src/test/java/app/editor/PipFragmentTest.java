/*
 * Drives the picture-in-picture tool of FrameEditorActivity under Robolectric with native
 * graphics. Before each test, AsyncTask work is made to run inline, and the editor opens a 200x100
 * photo whose left half is blue and right half green. Tests open the tool through its button,
 * click list items after forcing a layout, and answer the content picker with files written to the
 * cache. They then read pixels of the composite to tell which layer, container and filter is in
 * place. One test checks how each container's white mark rectangle is scanned and kept in the
 * "coordinate" preferences.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import art.luxury.activity.FrameEditorActivity;
import luxury.art.heart.camera.selfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipFragmentTest {

    /** Ring colours of pip/container/pip_1.png and pip_2.png; pip_1's window is x 60..239, y 60..299. */
    static final int RING_1 = Color.rgb(255, 193, 7);
    static final int RING_2 = Color.rgb(233, 30, 99);
    /**
     * Blue (0, 0, 255) inverted channel by channel is (255, 255, 0), which is yellow.
     */
    static final int INVERTED_BLUE = Color.YELLOW;
    /**
     * The list position tapped in both filter lists, whose effect the tests check through
     * INVERTED_BLUE.
     */
    static final int INVERT = 7;

    FrameEditorActivity activity;

    /**
     * Writes a width x 100 PNG with the left half in the given colour and columns from width/2
     * onward green, then returns the file. For width 200 the split falls at x 100.
     */
    static File writePhoto(String name, int width, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, Color.GREEN);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void startEditor() throws Exception {
        // With Runnable::run as the AsyncTask executor, background work runs on the thread that
        // starts it, so no test waits on a worker thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", writePhoto("photo.png", 200, Color.BLUE).getAbsolutePath());
        activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
    }

    PipFragment openPip() {
        activity.findViewById(R.id.btnEditorPip).performClick();
        idle();
        return (PipFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fml_editor_tool_container);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measured at 2000x200 so every position the tests tap, up to INVERT, gets a view holder. A
     * missing holder would throw on itemView.
     */
    static void click(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Answers the system picker the button opened with the given file. */
    void pick(View button, File file) throws Exception {
        button.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Takes the request the button made. The action check fails the test if the button
        // launched anything other than a content picker.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // Delivers RESULT_OK with a file Uri as if the user had picked it. The loop then waits up
        // to 300 rounds of 10 ms while the fragment's loading dialog is still showing.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        for (int i = 0; i < 300 && ((PipFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fml_editor_tool_container)).mLoading.dialog.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void composesThePhotoInAContainerAndHandsItToTheEditor() throws Exception {
        Bitmap photo = activity.getPhoto();
        PipFragment fragment = openPip();
        assertSame(fragment.pipView.getParent(), fragment.layoutControls);
        // the photo sharp in the window, blurred around the container, the container on top
        Bitmap composite = fragment.pipView.getBitmap();
        // The composite is 300 px wide. On row 180, x 100 and x 200 fall inside pip_1's window and
        // show the photo's two halves, while x 50 lies on the ring.
        assertEquals(300, composite.getWidth());
        assertEquals(Color.BLUE, composite.getPixel(100, 180));
        assertEquals(Color.GREEN, composite.getPixel(200, 180));
        assertEquals(RING_1, composite.getPixel(50, 180));
        // the blur slider: sharp at 0, blended at 100 (the photo's halves meet at x 150)
        fragment.tlaypout.getTabAt(2).select();
        fragment.blurButton.performClick();
        assertEquals(View.VISIBLE, fragment.layoutBlur.getVisibility());
        fragment.seekBlur.setProgress(0);
        assertEquals(Color.BLUE, fragment.pipView.getBitmap().getPixel(140, 20));
        fragment.seekBlur.setProgress(100);
        assertNotEquals(Color.BLUE, fragment.pipView.getBitmap().getPixel(140, 20));

        // the module tab switches containers
        fragment.tlaypout.getTabAt(0).select();
        // Item 1 of the module list is pip_2, whose ring colour appears at (30, 200).
        click(fragment.rcv_Pip1, 1);
        assertEquals(RING_2, fragment.pipView.getBitmap().getPixel(30, 200));

        // the foreground and background tabs filter their layer
        fragment.tlaypout.getTabAt(1).select();
        // Inverting the foreground turns the window pixel yellow but leaves the background corner
        // (5, 5) blue. Inverting the background afterwards turns that corner yellow as well.
        click(fragment.rcv_Pip2, INVERT);
        composite = fragment.pipView.getBitmap();
        assertEquals(INVERTED_BLUE, composite.getPixel(100, 200));
        assertEquals(Color.BLUE, composite.getPixel(5, 5));
        fragment.tlaypout.getTabAt(2).select();
        click(fragment.rcv_Pip3, INVERT);
        assertEquals(INVERTED_BLUE, fragment.pipView.getBitmap().getPixel(5, 5));

        // a picked photo replaces the foreground; one picked in the module tab replaces both
        pick(fragment.foregroundButton, writePhoto("red.png", 200, Color.RED));
        assertEquals(Color.RED, fragment.pipView.getBitmap().getPixel(100, 200));
        // Green at the window is the channel-wise inverse of magenta. This shows the magenta photo
        // became the foreground and carries the invert filter tapped afterwards.
        pick(fragment.moduleButton, writePhoto("magenta.png", 200, Color.MAGENTA));
        fragment.tlaypout.getTabAt(1).select();
        click(fragment.rcv_Pip2, INVERT);
        assertEquals(Color.GREEN, fragment.pipView.getBitmap().getPixel(100, 200));

        // Save hands the composite to the editor; Back leaves the photo
        composite = fragment.pipView.getBitmap();
        // sameAs compares pixel content, so the editor's new photo must match the composite taken
        // just before Save.
        fragment.btnSave.performClick();
        idle();
        assertFalse(activity.isToolOpen());
        assertTrue(composite.sameAs(activity.getPhoto()));
        photo = activity.getPhoto();
        fragment = openPip();
        // Back closes the tool, and assertSame shows the editor kept the same bitmap object.
        fragment.imv_back.performClick();
        idle();
        assertFalse(activity.isToolOpen());
        assertSame(photo, activity.getPhoto());
    }

    @Test
    public void aContainerChosenOnTheCutScreenReplacesTheShownPip() throws Exception {
        PipFragment fragment = openPip();
        int views = fragment.layoutControls.getChildCount();
        Files.copy(writePhoto("cut.png", 200, Color.RED).toPath(), new File(activity.getFilesDir(), "tmp191119").toPath());
        // Request code 999 with extra position 1 is handled as a container chosen on the cut
        // screen. The unchanged child count and parent show the preview view was replaced in place
        // rather than joined by a second one.
        fragment.onActivityResult(999, Activity.RESULT_OK, new Intent().putExtra("position", 1));
        idle();
        assertEquals(views, fragment.layoutControls.getChildCount());
        assertSame(fragment.layoutControls, fragment.pipView.getParent());
        assertEquals(RING_2, fragment.pipView.getBitmap().getPixel(30, 200));
    }

    @Test
    public void marksWhiteRectangleIsScannedOnceAndStored() throws Exception {
        PipFragment fragment = openPip();
        SharedPreferences prefs = activity.getSharedPreferences("coordinate", Context.MODE_PRIVATE);
        // pip_1's mark: white over x 60..239, y 60..299
        assertEquals("[60.0,60.0,239.0,299.0]", prefs.getString("coor0", ""));
        assertEquals(new RectF(60, 60, 239, 299), fragment.pipView.coverRect);
        // a stored rectangle is used as it is, without scanning the mark again
        prefs.edit().putString("coor1", "[1.0,2.0,3.0,4.0]").commit();
        click(fragment.rcv_Pip1, 1);
        assertEquals(new RectF(1, 2, 3, 4), fragment.pipView.coverRect);
        // saveCoordinates(1) scans pip_2's mark and overwrites the stored value with x 40..259 and
        // y 120..279.
        fragment.saveCoordinates(1);
        assertEquals("[40.0,120.0,259.0,279.0]", prefs.getString("coor1", ""));
    }
}
