/*
 * Drives the frame tool of FrameEditorActivity end to end under Robolectric with native graphics.
 * Each test starts the editor on a 200x100 PNG whose left half is red and right half green, so
 * pixel probes show which part of the photo lands where. Helpers open the tool through its toolbar
 * button, lay out the frame list at a fixed size so its view holders exist, and pick a group and
 * then a frame while waiting for the selection. They also build multi-pointer MotionEvents for
 * drags and two-finger turns. The tests cover browsing, opacity, dragging, rotation snapping,
 * output size, and applying or cancelling the result.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.core.gesture.rotation.RotationGestureDetector;
import app.util.BitmapRecycler;
import app.util.DisplayUtil;
import art.luxury.activity.FrameEditorActivity;
import luxury.art.heart.camera.selfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameOverlayFragmentTest {

    /** Frame colour of frames/classic/classic_01.png (opaque border 36 px, clear middle). */
    static final int CLASSIC_01 = Color.rgb(139, 69, 19);

    /**
     * Rebuilt before every test by startEditor, so no editor state carries from one test to the
     * next.
     */
    FrameEditorActivity activity;
    Bitmap photo;

    @Before
    public void startEditor() throws Exception {
        // 200x100: left half red, right half green
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Fills the whole bitmap red, then paints columns 100..199 green, which puts the colour
        // split at x 100.
        bitmap.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, Color.GREEN);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The extras carry the path of the written PNG and a MAX_SIZE of 1500. setup() then takes
        // the activity through create, start and resume before the photo is read back.
        Intent intent = new Intent(app, FrameEditorActivity.class)
                .putExtra("selectedImagePath", file.getAbsolutePath()).putExtra("MAX_SIZE", 1500);
        activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        DisplayUtil.setup(activity);
        photo = activity.getPhoto();
    }

    FrameOverlayFragment openFrames() {
        activity.findViewById(R.id.btnEditorFrame).performClick();
        idle();
        // The tool fragment is looked up in the editor's tool container. The cast fails if the
        // button put a different fragment there.
        return (FrameOverlayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fml_editor_tool_container);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View item(FrameOverlayFragment fragment, int position) {
        RecyclerView list = fragment.frameRecycler;
        // Robolectric does not lay out the list by itself. Measuring at exactly 1000x200 and
        // laying it out creates the view holders; without this, findViewHolderForAdapterPosition
        // returns null and the itemView access throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    void chooseFrame(FrameOverlayFragment fragment, int group, int frame) throws InterruptedException {
        // The first click opens a group, which swaps the list contents for that group's frames.
        // The second position is therefore looked up in the new list, because item() lays it out
        // again.
        item(fragment, group).performClick();
        item(fragment, frame).performClick();
        // Waits up to 500 rounds of 10 ms while selectedIndex is still -1, idling the main looper
        // so the frame load can finish. Unlike the task helper, it does not fail on timeout.
        for (int i = 0; i < 500 && fragment.selectedIndex == -1; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static MotionEvent touch(int action, float... xy) {
        // Pairs of floats become pointers: {x0, y0, x1, y1} gives two pointers with ids 0 and 1.
        // An odd trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time, event time, meta state, button state, device, edge flags, source and flags
        // are all 0, and the x and y precision are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Turns two fingers, 200 px apart around (cx, cy), from level to degrees clockwise. */
    static void turn(View view, float cx, float cy, float degrees) {
        // Worked example for degrees -30: dx is about 86.6 and dy about -50. The first finger
        // moves to (cx-86.6, cy+50) and the second to (cx+86.6, cy-50), which keeps the 200 px
        // spread about the same centre.
        double r = Math.toRadians(degrees);
        float dx = (float) (100 * Math.cos(r));
        float dy = (float) (100 * Math.sin(r));
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 100, cy));
        // Pointer index 1 is packed into the action with ACTION_POINTER_INDEX_SHIFT, marking the
        // second finger as the one going down. The gesture is left with both fingers down, so
        // callers send POINTER_UP and UP themselves.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy));
    }

    @Test
    public void framesThePhotoAndHandsItToTheEditor() throws Exception {
        FrameOverlayFragment fragment = openFrames();
        // the two asset groups, named under their cells
        assertEquals(2, fragment.frameRecycler.getAdapter().getItemCount());
        // The cell at position 0 is labelled "bright", the first of the two groups.
        assertEquals("bright", ((TextView) item(fragment, 0).findViewById(R.id.txt_frame_name)).getText().toString());
        // The back control stays hidden while the group list is shown.
        assertEquals(View.GONE, fragment.backFrameView.getVisibility());

        // a group opens its frames; back returns to the groups
        item(fragment, 1).performClick();
        // The opened group also holds two entries. Opening it shows both the back control and the
        // slider container, and pressing back hides the slider again.
        assertEquals(2, fragment.frameRecycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.backFrameView.getVisibility());
        assertEquals(View.VISIBLE, fragment.seekBarContainer.getVisibility());
        fragment.backFrameView.performClick();
        assertEquals(View.GONE, fragment.seekBarContainer.getVisibility());

        // Chooses frame 0 of group 1, so selectedIndex holds that frame's position within the
        // group.
        chooseFrame(fragment, 1, 0);
        assertEquals(0, fragment.selectedIndex);

        // the opacity slider fades the frame until the photo shows through it
        fragment.opacitySeekBar.setProgress(0);
        // At progress 0, the pixel at x 5 on the middle row lies in the border yet shows the
        // photo's red, so zero opacity leaves the frame fully transparent. Progress 255 restores
        // the frame for the later checks.
        Bitmap faded = fragment.overlayView.renderBitmap();
        assertEquals(Color.RED, faded.getPixel(5, faded.getHeight() / 2));
        fragment.opacitySeekBar.setProgress(255);

        // a drag inside the frame moves the photo
        FrameOverlayFragment.FrameOverlayView view = fragment.overlayView;
        // Index 2 of a Matrix value array is the x translation, so the assert checks that a 30 px
        // drag moves the photo exactly 30 px.
        float[] before = new float[9];
        fragment.frameMatrix.getValues(before);
        float x = view.touchArea.centerX();
        float y = view.touchArea.centerY();
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 30, y));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, x + 30, y));
        float[] after = new float[9];
        fragment.frameMatrix.getValues(after);
        assertEquals(before[2] + 30, after[2], 0.01f);
        // The reverse drag puts the photo back, so the centre probes after Done line up with the
        // photo's red/green split.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x + 30, y));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));

        // Done: the framed photo (frame border, photo centred in the middle) becomes the photo
        fragment.doneButton.performClick();
        idle();
        Bitmap framed = activity.getPhoto();
        assertFalse(activity.isToolOpen());
        // The left border pixel has the frame colour, and points 40 px either side of centre show
        // red and green. Together they show the photo sits centred with its split at the middle.
        assertEquals(CLASSIC_01, framed.getPixel(5, framed.getHeight() / 2));
        int middle = framed.getWidth() / 2;
        assertEquals(Color.RED, framed.getPixel(middle - 40, framed.getHeight() / 2));
        assertEquals(Color.GREEN, framed.getPixel(middle + 40, framed.getHeight() / 2));

        // Cancel leaves the photo as it is
        fragment = openFrames();
        fragment.cancelButton.performClick();
        idle();
        assertFalse(activity.isToolOpen());
        assertSame(framed, activity.getPhoto());
    }

    @Test
    public void twoQuickFrameTapsEachApplyTheirOwnFrame() throws Exception {
        FrameOverlayFragment fragment = openFrames();
        // Opening group 1 and then tapping frame 0 and frame 1 back to back starts two loads.
        item(fragment, 1).performClick();
        item(fragment, 0).performClick();
        item(fragment, 1).performClick();
        Thread.sleep(500);                       // both frames decoded before either is applied
        idle();
        Bitmap framed = fragment.overlayView.renderBitmap();
        int border = framed.getPixel(5, framed.getHeight() / 2);
        // The border may come from either frame, but it must be exactly one frame's colour. The
        // hex string of the pixel is the failure message.
        assertTrue(Integer.toHexString(border), border == CLASSIC_01 || border == Color.rgb(128, 0, 32));
    }

    /** The editor with the shop it opens recorded. */
    public static class ShopEditor extends FrameEditorActivity {
        /**
         * Holds the material type passed to openShop, which this override records instead of
         * opening a shop screen.
         */
        int shopType;

        @Override
        public void openShop(int materialType) {
            shopType = materialType;
        }
    }

    @Test
    public void shopButtonOpensTheFrameShop() {
        // The subclass is built from the intent of the activity created in startEditor, so it
        // opens the same photo.
        activity = Robolectric.buildActivity(ShopEditor.class, activity.getIntent()).setup().get();
        openFrames().shopButton.performClick();
        // The value expected is the material type the frame tool's shop button passes to openShop.
        assertEquals(2312, ((ShopEditor) activity).shopType);
    }

    @Test
    public void turningThePhotoSnapsToRightAnglesWithGuides() throws Exception {
        FrameOverlayFragment fragment = openFrames();
        chooseFrame(fragment, 1, 0);
        FrameOverlayFragment.FrameOverlayView view = fragment.overlayView;
        float cx = view.touchArea.centerX();
        float cy = view.touchArea.centerY();

        // 30 degrees: no snap, the photo turns by the fingers' angle
        turn(view, cx, cy, -30);
        // The fingers turned by -30 read as +30 on the detector, so its sign is opposite to the
        // angle given to turn(). The matrix rotation agrees within 0.5 degrees, and 30 is too far
        // from a right angle to snap.
        assertEquals(30f, view.rotationDetector.getAngle(), 0.01f);
        assertEquals(30f, view.getRotation(fragment.frameMatrix), 0.5f);
        assertFalse(view.snapped);
        // Lifting both fingers ends the gesture, so the next turn starts a new one.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, cx - 100, cy));

        // within 4 degrees of a right angle it snaps there and shows the guides
        float[][] turns = {{-58, 90}, {88, 0}, {88, -90}, {88, -180}};
        for (float[] t : turns) {
            turn(view, cx, cy, t[0]);
            assertTrue(view.snapped);
            // IEEEremainder by 360 folds the difference into -180..180, so a rotation of 180 still
            // matches an expected -180.
            assertEquals(0, Math.IEEEremainder(view.getRotation(fragment.frameMatrix) - t[1], 360), 0.01);
            view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy));
            view.onTouchEvent(touch(MotionEvent.ACTION_UP, cx - 100, cy));
            // The snapped flag, and with it the guides, clears once the fingers lift.
            assertFalse(view.snapped);
        }
    }

    @Test
    public void rotationAngleStaysWithinHalfATurn() {
        // The listener does nothing, so only getAngle is read.
        RotationGestureDetector detector = new RotationGestureDetector(d -> { });
        // the line between the fingers goes from 170 to -170 degrees: a turn of 20, not 340
        detector.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // The first pointer sits on the unit circle at 170 degrees times 100 and the second at the
        // origin. Moving the first to -170 would give a raw difference of -340 between the two
        // directions. The detector wraps this into half a turn and reports -20.
        detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                (float) Math.cos(Math.toRadians(170)) * 100, (float) Math.sin(Math.toRadians(170)) * 100, 0, 0));
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE,
                (float) Math.cos(Math.toRadians(-170)) * 100, (float) Math.sin(Math.toRadians(-170)) * 100, 0, 0));
        assertEquals(-20f, detector.getAngle(), 0.01f);
    }

    @Test
    public void renderedFrameHasThePixelSizeOnItsLongerSide() throws Exception {
        FrameOverlayFragment fragment = openFrames();
        // The target length in pixels for the longer side of the rendered bitmap.
        int size = BitmapRecycler.getPixelSize(activity, 1280f);
        // no frame: the photo's shape
        Bitmap plain = fragment.overlayView.renderBitmap();
        // With no frame, the 2:1 photo renders at width size and height about size/2, with 2 px
        // allowed for rounding.
        assertEquals(size, plain.getWidth());
        assertEquals(size / 2, plain.getHeight(), 2);
        // a 300x400 frame: the frame's shape
        chooseFrame(fragment, 1, 0);
        Bitmap framed = fragment.overlayView.renderBitmap();
        // Once the frame is chosen, its 3:4 portrait shape wins: the height takes size and the
        // width is about three quarters of it.
        assertEquals(size, framed.getHeight());
        assertEquals(size * 3 / 4, framed.getWidth(), 2);
    }
}

