/*
 * Robolectric tests of the editor's brush tool, a BrushFragment. openBrushes starts the editor on
 * its first call and reuses it afterwards, then opens the brushes and finds the fragment in the
 * tool container. strokeRow maps points from the 320-wide scaled photo through the fragment's
 * matrix onto the brush view, and photoPixel maps a row back into the 300-wide saved photo. The
 * tests pick tabs and colours, draw strokes, save or go back, and check pixels of editor.getPhoto.
 * NoBrushes hides the brush asset folders for the test that needs none.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import app.brush.ui.BrushFragment;
import luxury.art.heart.camera.selfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushToolTest {

    FrameEditorActivity editor;
    BrushFragment brush;

    /** The editor on a 300x200 photo (red left half, blue right half), with the brushes open. */
    void openBrushes() throws Exception {
        // Later calls within one test reuse the same activity and photo; JUnit makes a new
        // instance for each test, so each test starts a new editor.
        if (editor == null) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
            intent.putExtra("selectedImagePath", CutActivityTest.writePhoto(1200, 800));
            intent.putExtra("MAX_SIZE", 500);
            editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        }
        editor.findViewById(R.id.btnEditorBrush).performClick();
        CutActivityTest.idle();
        // The fragment is taken from the tool container by id after the looper has run the click.
        brush = (BrushFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fml_editor_tool_container);
    }

    /** A stroke along the row y of the photo shown by the brushes (photo scaled to 320 wide), x 170 to 310. */
    void strokeRow(float y) {
        // x 170, 240 and 310 all lie past 160, in the blue right half of the 320-wide scaled
        // photo.
        float[] points = {170, y, 240, y, 310, y};
        // matrix maps the scaled-photo points into the brush view's touch coordinates.
        brush.matrix.mapPoints(points);
        CutActivityTest.drag(brush.brushView, points);
    }

    void selectTab(int position) {
        brush.tabLayout.getTabAt(position).view.performClick();
        CutActivityTest.idle();
    }

    /** The editor photo's pixel at x 225 (blue half) on the row y of the 320-wide scaled photo. */
    int photoPixel(float y) {
        // Rows scale by 300/320: y 70 gives 65.625, rounded to 66; x 225 is 240 × 300/320, the
        // stroke's middle point.
        return editor.getPhoto().getPixel(225, Math.round(y * 300 / 320f));
    }

    @Test
    public void eachBrushPaintsItsStrokeTheEraserRemovesOneSaveKeepsThemAndBackLeaves() throws Exception {
        openBrushes();
        assertEquals(2, brush.brushRecycler.getAdapter().getItemCount());   // the stamp list: dots and squares
        assertEquals("brushes/dots/dot_1.png", brush.brushItems.get(0).path);
        assertEquals("brushes/squares/square_1.png", brush.brushItems.get(1).path);
        Bitmap before = editor.getPhoto();
        strokeRow(40);
        // Back after a stroke leaves the very same photo instance, so the stroke is discarded.
        editor.findViewById(R.id.btnBack_brush).performClick();
        CutActivityTest.idle();
        assertFalse(editor.isToolOpen());
        assertSame(before, editor.getPhoto());

        openBrushes();
        strokeRow(30);                        // stamps of the first brush folder (yellow and orange dots)
        selectTab(2);                         // solid colour
        // Position 5 of the solid-colour list picks the colour; position 0 opens the colour dialog
        // instead.
        brush.brushRecycler.findViewHolderForAdapterPosition(5).itemView.performClick();   // #9C27B0
        strokeRow(70);
        strokeRow(150);
        selectTab(3);                         // marker, same colour
        strokeRow(110);
        selectTab(4);                         // light: a glow with a white core
        strokeRow(190);
        // The eraser over row 150 removes the second solid stroke, so that row reads blue after
        // saving.
        selectTab(1);                         // eraser over the second solid stroke
        strokeRow(150);

        // the size preview shows while a slider moves
        selectTab(2);
        View circle = editor.findViewById(R.id.circleSize);
        View slider = editor.findViewById(R.id.sizeBitmap);
        long t = SystemClock.uptimeMillis();
        // Pressing and moving the size slider shows the preview circle with a white centre; after
        // the finger lifts, the centre pixel reads 0, fully transparent.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.8f, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.9f, slider.getHeight() / 2f, 0));
        assertEquals(Color.WHITE, CutActivityTest.render(circle).getPixel(circle.getWidth() / 2, circle.getHeight() / 2));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, slider.getWidth() * 0.9f, slider.getHeight() / 2f, 0));
        assertEquals(0, CutActivityTest.render(circle).getPixel(circle.getWidth() / 2, circle.getHeight() / 2));

        editor.findViewById(R.id.btnSave_brush).performClick();
        CutActivityTest.idle();
        assertFalse(editor.isToolOpen());
        assertEquals(300, editor.getPhoto().getWidth());
        int stamp = photoPixel(30);
        // The first folder's stamps come in yellow or orange, so either colour passes.
        assertTrue(stamp == 0xFFFFEB3B || stamp == 0xFFFF9800);
        assertEquals(0xFF9C27B0, photoPixel(70));
        assertEquals(0xFF9C27B0, photoPixel(110));
        assertEquals(Color.WHITE, photoPixel(190));
        assertEquals(Color.BLUE, photoPixel(150));
        // Row 90 was never stroked and keeps the photo's blue.
        assertEquals(Color.BLUE, photoPixel(90));
    }

    @Test
    public void theColourPickedInTheDialogReachesTheBrush() throws Exception {
        openBrushes();
        selectTab(2);
        brush.brushRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        CutActivityTest.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find((ViewGroup) dialog.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // A tap at 15% of the picker's width picks a colour, which must differ from white.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.15f, picker.getHeight() * 0.5f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, picker.getWidth() * 0.15f, picker.getHeight() * 0.5f, 0));
        int picked = picker.getSelectedColor();
        assertNotEquals(Color.WHITE, picked);
        // Confirming the dialog hands the picked colour to the brush, and the saved stroke must
        // show exactly that colour.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CutActivityTest.idle();
        strokeRow(70);
        editor.findViewById(R.id.btnSave_brush).performClick();
        CutActivityTest.idle();
        assertEquals(picked, photoPixel(70));
    }

    /** Assets without brush folders. */
    @Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static class NoBrushes extends ShadowAssetFolders {
        /**
         * Only the listing of "brushes" comes back empty; all other paths go to
         * ShadowAssetFolders, and minSdk limits this shadow to API 34 and up.
         */
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            return path.equals("brushes") ? new String[0] : ShadowAssetFolders.nativeList(ptr, path);
        }
    }

    @Test
    @Config(shadows = NoBrushes.class)
    public void withoutBrushFoldersTheLastTabPaintsTheLight() throws Exception {
        openBrushes();
        // With no brush folders the last tab is the light brush, whose white core shows in the
        // saved photo.
        selectTab(brush.tabLayout.getTabCount() - 1);
        strokeRow(190);
        editor.findViewById(R.id.btnSave_brush).performClick();
        CutActivityTest.idle();
        assertEquals(Color.WHITE, photoPixel(190));
    }

    /**
     * Searches the view tree depth-first and returns the first ColorPickerView found, or null when
     * there is none.
     */
    static ColorPickerView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ColorPickerView) {
                return (ColorPickerView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }
}
