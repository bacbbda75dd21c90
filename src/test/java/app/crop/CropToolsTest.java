/*
 * Exercises the editor's cutting tools under Robolectric with native graphics: the motion tool,
 * where a finger-drawn loop lifts a piece that a slider and a drag turn into a trail of copies,
 * the rectangle crop with its fixed-ratio modes, and the eraser hand-off to the cut screen and
 * back. Most tests share one 600 x 400 three-colour photo opened through openEditor, and touch
 * feeds single events straight into a view, with drag, drawLoop and loop built from it. After each
 * click that opens, applies or cancels a tool, idle runs the posted main-looper work before the
 * next check.
 */
package app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.crop.ui.CropView;
import art.luxury.activity.CutActivity;
import art.luxury.activity.FrameEditorActivity;
import lib.image.editor.crop.view.widget.CropOverlay;
import luxury.art.heart.camera.selfie.R;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropToolsTest {

    /** Opens the editor as the home screen does, on a 600 x 400 photo: left half red, right half blue, green bottom band. */
    static FrameEditorActivity openEditor() throws Exception {
        // Blue fills the photo first; red then covers columns 0 to 299.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 300, 400, red);
        red.setColor(Color.GREEN);
        // Drawn after the red half, so the band spans both halves in rows 360 to 399.
        new Canvas(photo).drawRect(0, 360, 600, 400, red);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The stream is closed before the activity opens the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", file.getAbsolutePath());
        intent.putExtra("MAX_SIZE", 1500);
        intent.putExtra("selectedFrameType", -2);
        return Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
    }

    static void idle() {
        // Runs every task already queued on the main looper, such as fragment transactions posted
        // by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a closed loop round the square 20..100 of the view, coming back to its start. */
    static void drawLoop(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        // t runs from 0.25 to 4 in quarter steps, four points per side: below 1 it walks the top
        // edge right, below 2 the right edge down, below 3 the bottom edge left, and from 3 the
        // left edge up. Example: i = 5 gives t = 1.25 and the point (100, 40).
        for (int i = 1; i <= 16; i++) {
            float t = i / 4f;
            float x = t < 1 ? 20 + 80 * t : t < 2 ? 100 : t < 3 ? 100 - 80 * (t - 2) : 20;
            float y = t < 1 ? 20 : t < 2 ? 20 + 80 * (t - 1) : t < 3 ? 100 : 100 - 80 * (t - 3);
            // The last step, t = 4, lands on (20, 20) and is nudged to (21, 20), so the loop ends
            // one pixel from where it began.
            touch(view, MotionEvent.ACTION_MOVE, x + (i == 16 ? 1 : 0), y);
        }
        touch(view, MotionEvent.ACTION_UP, 21, 20);
    }

    @Test
    public void motionCutLiftsTheDrawnPieceAndAppliesItsFadingTrail() throws Exception {
        FrameEditorActivity editor = openEditor();
        Bitmap before = editor.getPhoto();
        editor.findViewById(R.id.btnEditorMotion).performClick();
        idle();
        app.crop.ui.CropFragment tool = (app.crop.ui.CropFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.fml_editor_tool_container);
        CropView view = tool.cropView;
        // the photo is fitted into the screen (320 x 470) less two header bands
        assertEquals(320, view.getWidth());
        // 400 x 320 / 600 = 213.3, truncated to 213.
        assertEquals(213, tool.sourceBitmap.getHeight());
        assertEquals(View.GONE, editor.findViewById(R.id.btnEraser).getVisibility());

        drawLoop(view);
        assertTrue(view.cropApplied);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnEraser).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.footer).getVisibility());
        Bitmap piece = view.getCroppedBitmap();
        // The loop spans 80 pixels, with one pixel of slack for rounding.
        assertEquals(80, piece.getWidth(), 1);
        // Every point of the loop lies left of view x 160, which maps to photo column 300, so the
        // piece is all red.
        assertEquals(Color.RED, piece.getPixel(40, 40));

        // reset drops the loop; a new one is drawn, the slider sets 4 copies, a drag fans them out
        editor.findViewById(R.id.btnReset).performClick();
        assertFalse(view.cropApplied);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.footer).getVisibility());
        drawLoop(view);
        ((SeekBar) editor.findViewById(R.id.seekBar)).setProgress(4);
        // Setting progress from code still reaches the seek bar's listener, so the count label
        // shows 4 without a touch.
        assertEquals("4", ((TextView) editor.findViewById(R.id.tvCount)).getText().toString());
        // Dragging the piece from (60, 60) to (260, 100) moves it 200 right and 40 down.
        touch(view, MotionEvent.ACTION_DOWN, 60, 60);
        touch(view, MotionEvent.ACTION_MOVE, 260, 100);
        touch(view, MotionEvent.ACTION_UP, 260, 100);

        editor.findViewById(R.id.button_apply_action).performClick();
        idle();
        assertFalse(editor.isToolOpen());
        Bitmap result = editor.getPhoto();           // back at the photo's size: shown points x 600 / 320
        assertEquals(600, result.getWidth());
        assertEquals(400, result.getHeight());
        // View point (60, 60) times 600 / 320 is (112.5, 112.5), the middle of the lifted piece in
        // its original place.
        assertEquals(Color.RED, result.getPixel(112, 112));
        // Photo columns 384 and 478 map back to view x 205 and 255, and row 188 to view y 100, the
        // drag's end height; the red must fall from the first to the second yet stay above zero.
        int near = Color.red(result.getPixel(384, 188));
        int far = Color.red(result.getPixel(478, 188));
        assertTrue(near + " > " + far, near > far && far > 0);

        // cancel leaves the photo as it was
        before = editor.getPhoto();
        editor.findViewById(R.id.btnEditorMotion).performClick();
        idle();
        editor.findViewById(R.id.button_cancel_action).performClick();
        idle();
        assertFalse(editor.isToolOpen());
        // assertSame requires the very same bitmap object, not merely equal pixels.
        assertSame(before, editor.getPhoto());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The midpoint move gives the view two moves between down and up, as a real drag would.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void eachModeKeepsItsRatioWhileTheRectangleMovesAndResizes() {
        // 400 x 300 photo in a 200 x 300 box: shown at half size, 200 x 150
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The 400 x 300 photo fits the 200 x 300 box at min(200 / 400, 300 / 300) = 0.5.
        CropOverlay overlay = new CropOverlay(RuntimeEnvironment.getApplication(), null, 200, 300, photo, 1);
        // Width over height for each mode, indexed by mode; mode 0 has no fixed ratio and is not
        // checked.
        float[] ratios = {0, 1, 4 / 3f, 3 / 4f, 3 / 2f, 2 / 3f, 5 / 4f, 4 / 5f, 16 / 9f, 9 / 16f, 2};
        for (int mode = 0; mode < 11; mode++) {
            overlay.setMode(mode);
            // Overlay positions are in photo pixels, so s turns them into view touch points.
            float s = 0.5f;
            // move: grab the middle and drag right and down
            float cx = (overlay.getLeftPos() + overlay.getRightPos()) / 2f * s;
            float cy = (overlay.getTopPos() + overlay.getBottomPos()) / 2f * s;
            drag(overlay, cx, cy, cx + 30, cy + 20);
            // resize: drag the top-left corner towards the middle
            drag(overlay, overlay.getLeftPos() * s, overlay.getTopPos() * s, cx + 10, cy - 5);
            int w = overlay.getRightPos() - overlay.getLeftPos();
            int h = overlay.getBottomPos() - overlay.getTopPos();
            String at = "mode " + mode + ": " + overlay.getLeftPos() + "," + overlay.getTopPos() + " " + w + "x" + h;
            assertTrue(at, overlay.getLeftPos() >= 0 && overlay.getTopPos() >= 0);
            assertTrue(at, overlay.getRightPos() <= 400 && overlay.getBottomPos() <= 300);
            // Strict bounds show the corner drag shrank the rectangle in both directions.
            assertTrue(at, w < 400 && h < 300);
            // Slack of 0.02 absorbs positions being whole pixels.
            if (mode > 0) assertEquals(at, ratios[mode], w / (float) h, 0.02f);
        }
    }

    @Test
    public void rectangleCropCutsThePhotoToTheChosenRectangle() throws Exception {
        FrameEditorActivity editor = openEditor();
        Bitmap before = editor.getPhoto();
        editor.findViewById(R.id.btnEditorCrop).performClick();
        idle();
        app.crop.cut.CropFragment tool = (app.crop.cut.CropFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.fml_editor_tool_container);
        CropOverlay overlay = tool.cropView;
        // 320 / 600 maps photo pixels to view pixels; the height 213 below is 400 x s truncated.
        float s = 320 / 600f; // the photo is shown fitted to the screen's width
        assertEquals(213, overlay.getHeight());

        editor.findViewById(R.id.button2).performClick(); // 1:1
        assertEquals(editor.getColor(R.color.red_main), ((TextView) editor.findViewById(R.id.button2)).getCurrentTextColor());
        assertEquals(editor.getColor(R.color.main_title_text), ((TextView) editor.findViewById(R.id.button1)).getCurrentTextColor());
        // The 1:1 square starts 400 wide and centred: (600 - 400) / 2 = 100.
        assertEquals(100, overlay.getLeftPos());
        assertEquals(500, overlay.getRightPos());
        // shrink from the top-left corner, then move the rectangle up and left
        drag(overlay, 100 * s, 0, 150 * s, 75 * s);
        // Grabs photo point (300, 200), inside the shrunk square, and shifts the rectangle by
        // (-75, -37.5).
        drag(overlay, 300 * s, 200 * s, 225 * s, 162.5f * s);
        int left = overlay.getLeftPos(), top = overlay.getTopPos();
        int width = overlay.getRightPos() - left, height = overlay.getBottomPos() - top;
        // The drags leave a 325-pixel square, and the crop below is checked against its read-back
        // position.
        assertEquals(325, width);
        assertEquals(325, height);

        editor.findViewById(R.id.button_ok).performClick();
        idle();
        assertFalse(editor.isToolOpen());
        Bitmap result = editor.getPhoto();
        assertEquals(width, result.getWidth());
        assertEquals(height, result.getHeight());
        // The crop must copy the photo's pixels exactly at the chosen offset, with no scaling.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                assertEquals(before.getPixel(left + x, top + y), result.getPixel(x, y));
            }
        }
        // Column 299 - left is the last red one and 300 - left the first blue one; row 360 - top
        // starts the green band.
        assertEquals(Color.RED, result.getPixel(299 - left, 0));
        assertEquals(Color.BLUE, result.getPixel(300 - left, 0));
        assertEquals(Color.GREEN, result.getPixel(0, 360 - top));

        // cancel leaves the photo as it was
        editor.findViewById(R.id.btnEditorCrop).performClick();
        idle();
        editor.findViewById(R.id.button_cancel_action).performClick();
        idle();
        assertFalse(editor.isToolOpen());
        // Cancelling the second crop leaves the first result object in place.
        assertSame(result, editor.getPhoto());
    }

    @Test
    public void theEraserEditsTheLiftedPieceInTheCutScreen() throws Exception {
        // AsyncTasks then run at once on the calling thread, so the eraser's work completes inside
        // the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FrameEditorActivity editor = openEditor();
        editor.findViewById(R.id.btnEditorMotion).performClick();
        idle();
        CropView view = ((app.crop.ui.CropFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.fml_editor_tool_container)).cropView;
        drawLoop(view);
        Bitmap piece = view.getCroppedBitmap();
        editor.findViewById(R.id.btnEraser).performClick();

        // The click saves the piece to the app's private file before starting the cut screen; the
        // decoded file must match it pixel for pixel.
        assertTrue(BitmapFactory.decodeFile(editor.getFileStreamPath("tmp191119").getPath()).sameAs(piece));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CutActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(999, started.intent.getIntExtra("from", 0));
        // The loop's points and the piece's left bound travel with the intent.
        assertEquals(view.getListPoint(), started.intent.getParcelableArrayListExtra("points"));
        assertEquals(view.getBoundLeft(), started.intent.getIntExtra("boundLeft", -1));

        // in the cut screen: erase a hard stroke across the middle of the piece and save
        editor.getSharedPreferences("setting", 0).edit().putInt("hardness", 100).commit();
        // The hardness of 100 is committed before this build, so it is in place when the cut
        // screen starts.
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, started.intent).setup().get();
        idle();
        // A horizontal stroke across the piece at height 40, from x 0 to 80, in piece pixels.
        float[] across = {0, 40, 80, 40};
        // The cut screen's static image matrix turns piece pixels into its screen points.
        CutActivity.imageMatrix.mapPoints(across);
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            cut.eraserView.draw(screen); // as on screen, each step is drawn before the next touch
            // Down uses the start x, and both move and up the end x, all at the same height.
            touch(cut.eraserView, actions[i], across[i == 0 ? 0 : 2], across[1]);
        }
        cut.eraserView.draw(screen);
        cut.btnSave.performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());

        // back in the motion tool the edited piece replaces the old one
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        idle();
        Bitmap edited = view.getCroppedBitmap();
        assertEquals(piece.getWidth(), edited.getWidth());
        // The stroke at height 40 cleared the middle to full transparency, while row 3, far above
        // it, keeps its red.
        assertEquals(0, Color.alpha(edited.getPixel(40, 40)));
        assertEquals(Color.RED, edited.getPixel(40, 3));
    }

    /** Draws n points clockwise round the square 20..80 from (20, 20), none back near the start. */
    static CropView loop(int n) {
        // A 100 x 100 bitmap in a view laid out at the same size, so touch points match bitmap
        // pixels.
        CropView view = new CropView(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
        view.layout(0, 0, 100, 100);
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        for (int i = 1; i < n; i++) {
            // t stays below 3.5, so the path stops partway up the left side and never returns to
            // (20, 20). Example: n = 12 and i = 11 give t = 3.21 and the point (20, 67.5).
            float t = i * 3.5f / n; // along three and a half sides
            float x = t < 1 ? 20 + 60 * t : t < 2 ? 80 : t < 3 ? 80 - 60 * (t - 2) : 20;
            float y = t < 1 ? 20 : t < 2 ? 20 + 60 * (t - 1) : t < 3 ? 80 : 80 - 60 * (t - 3);
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        return view;
    }

    @Test
    public void theLoopClosesNearItsStartAfterTenPointsOrOnLiftAfterTwelve() {
        CropView near = loop(9);
        touch(near, MotionEvent.ACTION_MOVE, 21, 21); // near the start, but only 9 points before it
        assertFalse(near.cropApplied);
        touch(near, MotionEvent.ACTION_MOVE, 22, 19); // now 10 points: closes
        assertTrue(near.cropApplied);
        // The loop spans 20 to 80, so the piece is 60 wide, give or take one.
        assertEquals(60, near.getCroppedBitmap().getWidth(), 1);

        CropView early = loop(11);
        touch(early, MotionEvent.ACTION_UP, 20, 60); // lifted with 12 points: stays open
        assertFalse(early.cropApplied);
        CropView lifted = loop(12);
        touch(lifted, MotionEvent.ACTION_UP, 20, 60); // lifted with 13 points: closed
        assertTrue(lifted.cropApplied);
        // On closing, the first point is repeated after the 13 drawn ones, at index 13.
        assertEquals(lifted.getListPoint().get(0), lifted.getListPoint().get(13));
    }
}
