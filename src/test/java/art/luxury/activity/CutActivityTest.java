/*
 * Drives the photo-cutting screen under Robolectric, from launch through drawing an outline and
 * editing the cut with the eraser and blur tabs, to saving or backing out. Each test starts the
 * activity with an intent built like the home screen's. Its photo is a two-coloured PNG written to
 * the cache folder, and drag and pinchOut feed it synthetic touch streams. Pixel checks go through
 * CutActivity's static imageMatrix, which maps photo pixels to screen points, so a screen point
 * can be traced back to a bitmap pixel. Because the matrix is static, it reflects whichever
 * activity was laid out last. Other test classes in this package reuse writePhoto, idle, drag and
 * render.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.crop.cut.CutView;
import app.crop.util.PathStyles;
import app.cut.ui.BlurCutFragment;
import app.cut.ui.EraserCutFragment;
import luxury.art.heart.camera.selfie.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Bitmap, Canvas and Path do real pixel work, which every colour
 * assertion here depends on. The plain Application runs the activities without any application
 * class declared in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {

    /** A photo: left half red, right half blue, under a thin green band along the top. */
    static String writePhoto(int width, int height) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // ARGB_8888 with exact Color constants lets tests compare pixels with assertEquals. PNG is
        // lossless, so the colours survive the round trip through the file; the quality argument
        // is ignored for PNG.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        paint.setColor(Color.GREEN);
        // The 8-pixel green band is drawn last, so it covers the top of both halves. For a 600 by
        // 800 photo the red half spans x 0 to 299 and the blue half x 300 to 599.
        canvas.drawRect(0, 0, width, 8, paint);
        // The name carries the width, so photos of different widths get separate files, while a
        // second call with the same width overwrites the first.
        File file = new File(context.getCacheDir(), "photo" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Starts the cut screen as the home screen does (BaseActivity.openCutActivity). */
    static CutActivity startCut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class);
        // This value comes back unchanged: saveHandsTheCutToTheFrameEditor expects -3 as the
        // fromFrame extra of the next screen.
        intent.putExtra("from", -3);
        intent.putExtra("path", writePhoto(600, 800));
        intent.putExtra("orientationImage", ExifInterface.ORIENTATION_NORMAL);
        intent.putExtra("shop", false);
        // setup() runs create, start, post-create and resume and makes the window visible. The
        // idle and the full-window draw after it let posted tasks and the first draw happen before
        // a test reads views or the shared matrix.
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        idle();
        render(activity.getWindow().getDecorView());
        return activity;
    }

    static void idle() {
        // Runs the main-looper tasks that are due at the current clock time, such as posted view
        // work and fragment transactions committed asynchronously.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger stroke through the given points of the view; the screen is drawn after each step. */
    static void drag(View view, float... xy) {
        idle();
        long t = SystemClock.uptimeMillis();
        // For n points the loop sends one DOWN, n-1 MOVEs and one UP. With xy of length 10, i = 0
        // is DOWN at the first point, i = 2 to 8 are MOVEs to points two to five, and i = 10 is
        // UP. A single point gives a DOWN and an UP, which is a tap.
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The UP step has no point of its own, so min clamps its index to the last pair and
            // the finger lifts where it last moved. xy must hold at least one x, y pair.
            int at = Math.min(i, xy.length - 2);
            // All events share one down time and their event times step by i milliseconds, so the
            // view sees them as a single gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[at], xy[at + 1], 0));
            // Any change a view makes while drawing follows each touch, as it would between frames
            // on a device.
            render(view);
        }
        idle();
    }

    /** Two fingers on a row at y 200, moving apart from x 100 and 220 to 0 and 320. */
    static void pinchOut(View view) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids are 0 and 1. The second pointer only counts from the POINTER_DOWN event on,
        // since the first event passes a pointer count of 1.
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].y = at[1].y = 200;
        long t = SystemClock.uptimeMillis();
        // The pointer index is packed into the action bits, so these actions report the pointer at
        // index 1 going down and, at the end, going up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            // Each step moves the fingers 20 px further apart. At i = 1 they are at 80 and 240,
            // which is 160 apart. The three MOVEs bring them to 60/260, 40/280 and 20/300, so the
            // spread grows 1.5 times during the moves and reaches 320 at the pointer up.
            at[0].x = 100 - 20 * i;
            at[1].x = 220 + 20 * i;
            // The arguments after the coordinates are meta state, button state, x and y precision
            // of 1, device id, edge flags, source and flags; all the others are zero.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], i == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // A single-pointer UP ends the gesture, so the view receives a complete stream.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 0, 200, 0));
    }

    static Bitmap render(View view) {
        // The view must already have a non-zero size, or createBitmap throws. Callers use the
        // result to read pixels or only for the drawing itself.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** The pixel of a bitmap shown under the screen point x, y. */
    static int pixelUnder(Bitmap bitmap, float x, float y) {
        Matrix inverse = new Matrix();
        // Inverting imageMatrix maps a screen point back into the bitmap, and the int cast
        // truncates toward zero. A point that lands outside the bitmap makes getPixel throw.
        CutActivity.imageMatrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return bitmap.getPixel((int) p[0], (int) p[1]);
    }

    /** Draws around the screen rectangle 80,100 - 240,300 (red on the left, blue on the right). */
    static CutActivity startAndCut() throws Exception {
        CutActivity activity = startCut();
        // The stroke returns to its first point and closes a rectangle 160 wide and 200 tall.
        drag(activity.crop_view_cut, 80, 100, 240, 100, 240, 300, 80, 300, 80, 100);
        return activity;
    }

    @Test
    public void showsThePhotoOnScreenAndCutsOutTheDrawnPart() throws Exception {
        CutActivity activity = startCut();
        // Mapping the photo's full bounds through imageMatrix gives where the photo is drawn. It
        // must fill the height of linear to within one pixel and fit inside it horizontally.
        RectF shown = new RectF(0, 0, activity.wImage, activity.hImage);
        CutActivity.imageMatrix.mapRect(shown);
        assertEquals(activity.linear.getHeight(), shown.height(), 1f);
        assertTrue(shown.top >= 0 && shown.left >= 0 && shown.right <= activity.linear.getWidth());
        Bitmap screen = render(activity.linear);
        // One pixel below the shown top lands in the green band. x 40 at the vertical middle lands
        // in the red half.
        assertEquals(Color.GREEN, screen.getPixel((int) shown.centerX(), (int) shown.top + 1));
        assertEquals(Color.RED, screen.getPixel(40, (int) shown.centerY()));
        // The editing tabs stay hidden until an outline has been drawn.
        assertEquals(View.GONE, activity.tablayout_cut.getVisibility());

        // This is the same closed rectangle as startAndCut. It is drawn here so that the state
        // before the cut can be checked first.
        drag(activity.crop_view_cut, 80, 100, 240, 100, 240, 300, 80, 300, 80, 100);

        // After a closed outline the screen leaves its idle drawing state, shows the tabs and the
        // content, and puts eraserView in front as the first child of linear.
        assertFalse(activity.isIdle);
        assertEquals(View.VISIBLE, activity.tablayout_cut.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertSame(activity.eraserView, activity.linear.getChildAt(0));
        // only the pixels inside the outline are kept
        Bitmap cut = activity.srcBitmap;
        // Screen x 100 and 220 lie inside the outline at height 200, one on each colour. x 60 lies
        // left of the outline and y 320 below it, where the cut is fully transparent.
        assertEquals(Color.RED, pixelUnder(cut, 100, 200));
        assertEquals(Color.BLUE, pixelUnder(cut, 220, 200));
        assertEquals(0, Color.alpha(pixelUnder(cut, 60, 200)));
        assertEquals(0, Color.alpha(pixelUnder(cut, 160, 320)));
    }

    @Test
    public void eraserTabErasesRestoresUndoesAndZooms() throws Exception {
        CutActivity activity = startAndCut();
        EraserCutFragment panel = activity.fragment_brush_cut;
        // Nothing has been erased yet, so undo starts disabled.
        assertFalse(panel.undoButton.isEnabled());
        // after a visit to the Blur tab the first slider changes reach the brush
        activity.tablayout_cut.getTabAt(1).select();
        idle();
        activity.tablayout_cut.getTabAt(0).select();
        idle();
        // setProgress without a touch still reaches the brush: size 30 becomes the stroke width
        // and hardness 70 the blur radius.
        panel.sizeSeekBar.setProgress(30);
        panel.hardnessSeekBar.setProgress(70);
        assertEquals(30, (int) activity.eraserView.getStrokeWidth());
        assertEquals(70, (int) activity.eraserView.getBlurRadius());
        // the size slider changes the brush and shows its preview circle while moving
        drag(panel.sizeSeekBar, 10, 10, panel.sizeSeekBar.getWidth() / 2f, 10);
        int size = panel.sizeSeekBar.getProgress();
        assertTrue(size > 20 && size < 80);
        assertEquals(size, (int) activity.eraserView.getStrokeWidth());
        // Once the touch on the slider ends, the preview image is off the screen again.
        assertNull(activity.copedImage.getParent());
        // A change made without a touch adds the preview to linear and leaves it there. At
        // progress 60 the preview is 70 pixels wide and white at the centre of linear.
        panel.sizeSeekBar.setProgress(60);
        assertSame(activity.linear, activity.copedImage.getParent());
        assertEquals(70, activity.copedImage.getDrawable().getIntrinsicWidth());
        assertEquals(Color.WHITE, render(activity.linear).getPixel(activity.linear.getWidth() / 2, activity.linear.getHeight() / 2));
        // Dragging hardness across the full width reaches 100. Ending this touch also removes the
        // preview left by the setProgress above.
        drag(panel.hardnessSeekBar, 10, 10, panel.hardnessSeekBar.getWidth(), 10);
        assertEquals(100, (int) activity.eraserView.getBlurRadius());
        assertNull(activity.copedImage.getParent());

        // erase, undo, redo
        drag(activity.eraserView, 120, 200, 200, 200);
        // The eraser view is drawn before each check, so that srcBitmap reflects the last stroke,
        // undo or redo.
        render(activity.eraserView);
        // The stroke from 120 to 200 at y 200 cleared that strip. y 280 is well below it and keeps
        // its blue.
        assertEquals(0, Color.alpha(pixelUnder(activity.srcBitmap, 160, 200)));
        assertEquals(Color.BLUE, pixelUnder(activity.srcBitmap, 200, 280));
        assertTrue(panel.undoButton.isEnabled());
        assertFalse(panel.redoButton.isEnabled());
        // One stroke is one undo step. Undoing it brings red back at 150 and disables undo, and
        // redo stays enabled until the stroke is redone.
        panel.undoButton.performClick();
        render(activity.eraserView);
        assertEquals(Color.RED, pixelUnder(activity.srcBitmap, 150, 200));
        assertFalse(panel.undoButton.isEnabled());
        assertTrue(panel.redoButton.isEnabled());
        panel.redoButton.performClick();
        render(activity.eraserView);
        assertEquals(0, Color.alpha(pixelUnder(activity.srcBitmap, 150, 200)));

        // restore (redraw) brings the cut's pixels back
        panel.redrawButton.performClick();
        // In restore mode a stroke from 120 to 170 brings the photo back there, so 130 is red
        // again. 215 was erased earlier and lies outside this stroke, so it stays transparent.
        drag(activity.eraserView, 120, 200, 170, 200);
        render(activity.eraserView);
        assertEquals(Color.RED, pixelUnder(activity.srcBitmap, 130, 200));
        assertEquals(0, Color.alpha(pixelUnder(activity.srcBitmap, 215, 200)));

        // zoom mode: a drag pans the photo instead of drawing
        panel.zoomButton.performClick();
        // Zoom mode puts CutView back in front, so the following touches reach crop_view_cut
        // instead of the eraser.
        assertTrue(activity.linear.getChildAt(0) instanceof CutView);
        float[] before = new float[9];
        CutActivity.imageMatrix.getValues(before);
        // The finger moves 10 px and then 20 px on each axis, 30 in all. The photo's translation
        // must move by exactly that amount.
        drag(activity.crop_view_cut, 160, 200, 170, 210, 190, 230);
        float[] after = new float[9];
        CutActivity.imageMatrix.getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 30, after[Matrix.MTRANS_Y], 0.01f);
        float scale = activity.crop_view_cut.getScale();
        // The pinch spreads the fingers from 160 to 240 px over its moves, so a scale gain above
        // 1.3 is expected.
        pinchOut(activity.crop_view_cut);
        assertTrue(activity.crop_view_cut.getScale() > scale * 1.3f);
        // The eraser button brings eraserView back in front.
        panel.eraserButton.performClick();
        assertSame(activity.eraserView, activity.linear.getChildAt(0));
    }

    @Test
    public void blurTabFeathersTheEdgeOfTheCut() throws Exception {
        CutActivity activity = startAndCut();
        // Selecting tab 1 puts CutView in front and shows the blur panel.
        activity.tablayout_cut.getTabAt(1).select();
        idle();
        BlurCutFragment panel = activity.fragment_size_cut;
        assertTrue(activity.linear.getChildAt(0) instanceof CutView);
        // Before any feathering, a point 20 px inside the outline's left edge is fully opaque.
        assertEquals(255, Color.alpha(pixelUnder(activity.srcBitmap, 100, 200)));

        // A feather of 40 leaves that point partly transparent. The centre of the outline stays
        // opaque and the outside stays at zero alpha.
        panel.blurSeekBar.setProgress(40);

        Bitmap cut = activity.srcBitmap;
        int nearEdge = Color.alpha(pixelUnder(cut, 100, 200));
        assertTrue(nearEdge > 0 && nearEdge < 255);
        assertEquals(255, Color.alpha(pixelUnder(cut, 160, 200)));
        assertEquals(0, Color.alpha(pixelUnder(cut, 60, 200)));
        // the outline still shows over the feathered cut
        assertEquals(PathStyles.pathColor, render(activity.crop_view_cut).getPixel(83, 100));
    }

    @Test
    public void redoIsOffAfterSwitchingToAModeWithNothingToRedo() throws Exception {
        // Undoing a stroke makes redo available. Switching to restore mode then turns redo off,
        // even though an undone stroke exists.
        CutActivity activity = startAndCut();
        EraserCutFragment panel = activity.fragment_brush_cut;
        drag(activity.eraserView, 120, 200, 200, 200);
        panel.undoButton.performClick();
        render(activity.eraserView);
        assertTrue(panel.redoButton.isEnabled());
        panel.redrawButton.performClick();
        render(activity.eraserView);
        assertFalse(panel.redoButton.isEnabled());
    }

    @Test
    public void aSaveThatFailsOpensNoNextScreen() throws Exception {
        // AsyncTask work runs at once on the calling thread, so the save finishes within
        // performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class);
        // This launch uses another from value and leaves out the orientation and shop extras.
        intent.putExtra("from", 975);
        intent.putExtra("path", writePhoto(600, 800));
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        drag(activity.crop_view_cut, 80, 100, 240, 100, 240, 300, 80, 300, 80, 100);
        activity.btnSave.performClick();   // the PhotoEditor folder on external storage does not exist
        idle();
        // A failed save neither starts the next screen nor finishes this one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveHandsTheCutToTheFrameEditor() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CutActivity activity = startAndCut();
        activity.btnSave.performClick();
        idle();

        // The next screen is the frame editor, which gets the from value as fromFrame, and this
        // screen finishes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-3, next.getIntExtra("fromFrame", 0));
        assertTrue(activity.isFinishing());
        // Building the editor from that intent loads the saved cut. The screen outline is mapped
        // back into photo pixels, and the saved image must match its size within 2 pixels, so the
        // cut is cropped to the outline's bounds.
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, next).setup().get();
        Bitmap shown = editor.getPhoto();
        RectF outline = new RectF(80, 100, 240, 300);
        Matrix inverse = new Matrix();
        CutActivity.imageMatrix.invert(inverse);
        inverse.mapRect(outline);
        assertEquals(outline.width(), shown.getWidth(), 2f);
        assertEquals(outline.height(), shown.getHeight(), 2f);
        // Five pixels in from each side at mid-height lie in the red and blue parts of the cut.
        assertEquals(Color.RED, shown.getPixel(5, shown.getHeight() / 2));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 5, shown.getHeight() / 2));
    }

    @Test
    public void backReturnsFromEditingToDrawingAndThenClosesTheScreen() throws Exception {
        CutActivity activity = startAndCut();
        // btnBack during editing returns to idle drawing: the tabs are hidden, CutView is in front
        // and the activity stays open. Only the next back finishes it.
        activity.btnBack.performClick();
        assertTrue(activity.isIdle);
        assertEquals(View.GONE, activity.tablayout_cut.getVisibility());
        assertTrue(activity.linear.getChildAt(0) instanceof CutView);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortTapCutsNothingAndACropStaysInsideThePhoto() throws Exception {
        CutActivity activity = startCut();
        // Three points within about 15 px of each other produce no cut, so the screen stays idle
        // and the tabs stay hidden.
        drag(activity.crop_view_cut, 100, 100, 110, 110, 100, 115);
        assertTrue(activity.isIdle);
        assertEquals(View.GONE, activity.tablayout_cut.getVisibility());

        // an outline running off the photo is cropped to the photo's edge; no outline keeps it whole
        Bitmap photo = activity.original;
        android.graphics.Path outline = new android.graphics.Path();
        outline.addRect(-50, -50, 100, 80, android.graphics.Path.Direction.CW);
        // The rectangle from -50,-50 to 100,80 overlaps the photo only from 0,0 to 100,80, so the
        // crop is 100 by 80. A null outline returns the same bitmap object uncropped.
        Bitmap crop = activity.cropToPath(photo, outline);
        assertEquals(100, crop.getWidth());
        assertEquals(80, crop.getHeight());
        assertSame(photo, activity.cropToPath(photo, null));
    }
}
