/*
 * Robolectric tests of the editor's blur panel, blur brush and colour splash tools, run with
 * native graphics so pixel reads reflect real drawing. openEditor writes a checkered PNG to the
 * cache and starts FrameEditorActivity on it. openBlur and brush click a tool button, then call
 * CutActivityTest.idle and render before the tests read the tool's fields. The tests then drive
 * thumbnails, sliders and strokes and judge pixels with sharp and grey, either in the tool's shown
 * bitmap or in editor.getPhoto after saving.
 */
package art.luxury.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.editor.EffectFragment;
import app.fensazo.FensaZoFragment;
import art.luxury.feature.cut.BlurEffectView;
import luxury.art.heart.camera.selfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurToolsTest {

    /** The editor on a 160x240 photo of 4px red/blue checks (blurring turns them purple). */
    static FrameEditorActivity openEditor(boolean hideBlur) throws Exception {
        // The check index (x / 4 + y / 4) % 2 alternates every 4 px: (0,0) gives 0 and is red,
        // (4,0) gives 1 and is blue, (4,4) gives 2 and is red again, so any blur averages the two
        // into purple.
        Bitmap photo = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++)
            for (int y = 0; y < 240; y++) photo.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? Color.RED : Color.BLUE);
        // The activity loads the photo from a file path passed in the intent, so the bitmap is
        // written out as a PNG in the app cache first.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "checks.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", file.getAbsolutePath());
        intent.putExtra("MAX_SIZE", 1500);
        intent.putExtra("hideBlur", hideBlur);
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
    }

    /** Nearly pure red or blue, as in the photo (the soft brush edge leaves a trace). */
    static boolean sharp(int color) {
        // Pure red gives |255 - 0| = 255 and pure blue |0 - 255| = 255, while a blurred purple mix
        // such as (128, 0, 128) gives about 0; the 230 margin lets a faint brush edge pass.
        return Math.abs(Color.red(color) - Color.blue(color)) > 230;
    }

    /** Without colour, as the grey layer (again up to the soft edge's trace). */
    static boolean grey(int color) {
        // Red and blue must each lie within 20 of green: pure red (255, 0, 0) fails, and a grey
        // such as (90, 90, 90) passes.
        return Math.abs(Color.red(color) - Color.green(color)) < 20 && Math.abs(Color.blue(color) - Color.green(color)) < 20;
    }

    /** Opens a brush tool with the button and draws a line across the picture at a share of its height. */
    static FensaZoFragment brush(FrameEditorActivity editor, View button, float height) {
        button.performClick();
        CutActivityTest.idle();
        FensaZoFragment tool = (FensaZoFragment) editor.tool;
        CutActivityTest.render(editor.getWindow().getDecorView());
        // The row is a share of the tool's bitmap height: 0.5 gives the middle row and 0.1 a row
        // near the top.
        float row = tool.bitmapCreate.getHeight() * height;
        float[] line = {0, row, tool.bitmapCreate.getWidth() - 1, row};
        // drawMatrix maps the line from bitmap coordinates into the view's coordinates, so the
        // drag lands on that bitmap row at whatever scale the view shows it.
        tool.fensaZoView.drawMatrix.mapPoints(line);
        // The drag goes through the start, the midpoint and the end, spanning the bitmap's full
        // width.
        CutActivityTest.drag(tool.fensaZoView, line[0], line[1], (line[0] + line[2]) / 2, line[1], line[2], line[3]);
        return tool;
    }

    /**
     * Draws across the middle row of the bitmap of the tool opened by the button with this id.
     */
    static FensaZoFragment brush(FrameEditorActivity editor, int button) {
        return brush(editor, editor.findViewById(button), 0.5f);
    }

    /** A finger drags the bar's thumb from its middle past its right (or left) end. */
    static void slide(SeekBar bar, boolean toMax) {
        float y = bar.getHeight() / 2f;
        // Ending 10 px beyond either end pins the thumb at the bar's maximum or minimum whatever
        // the bar's width.
        CutActivityTest.drag(bar, bar.getWidth() / 2f, y, toMax ? bar.getWidth() + 10 : -10, y);
    }

    static EffectFragment openBlur(FrameEditorActivity editor) {
        editor.findViewById(R.id.btnEditorBlur).performClick();
        CutActivityTest.idle();
        CutActivityTest.render(editor.getWindow().getDecorView());
        return (EffectFragment) editor.tool;
    }

    static Bitmap shown(ImageView view) {
        // The thumbnails hold a RoundedDrawable, so the compared bitmap is its source bitmap, the
        // blur output before rounding.
        return ((RoundedDrawable) view.getDrawable()).getSourceBitmap();
    }

    @Test
    public void blurShowsThreeBlursAndSavesTheFocalOneSharpInTheMiddleBackLeavesThePhoto() throws Exception {
        FrameEditorActivity editor = openEditor(false);
        EffectFragment blur = openBlur(editor);
        // The three pairwise comparisons show the focal, motion and radial previews all differ.
        assertFalse(shown(blur.focalThumb).sameAs(shown(blur.motionThumb)));
        assertFalse(shown(blur.motionThumb).sameAs(shown(blur.radiusThumb)));
        assertFalse(shown(blur.radiusThumb).sameAs(shown(blur.focalThumb)));
        blur.focalThumb.performClick();
        // With the focal fade at its minimum the blur view shows the source unchanged; the fade is
        // then set to its maximum before saving.
        slide(blur.fadeFocalSeek, false);
        assertTrue(blur.blurView.getBitmap().sameAs(blur.sourceBitmap));
        slide(blur.fadeFocalSeek, true);

        blur.saveButton.performClick();
        CutActivityTest.idle();
        Bitmap photo = editor.getPhoto();
        assertFalse(editor.isToolOpen());
        // The focal blur keeps the centre (80, 120) of the 160x240 photo sharp while the corner
        // (2, 2) comes out blurred.
        assertTrue(sharp(photo.getPixel(80, 120)));
        assertFalse(sharp(photo.getPixel(2, 2)));

        blur = openBlur(editor);
        blur.backButton.performClick();
        CutActivityTest.idle();
        assertFalse(editor.isToolOpen());
        // Back must leave the very same Bitmap instance, not a copy.
        assertSame(photo, editor.getPhoto());
    }

    @Test
    public void erasingTheBlurShowsTheSharpPhotoThereWithUndoRedoAndZoom() throws Exception {
        FrameEditorActivity editor = openEditor(false);
        EffectFragment blur = openBlur(editor);
        // The eraser stroke runs at a tenth of the bitmap's height, the row checked below.
        FensaZoFragment tool = brush(editor, blur.eraserButton, 0.1f);
        assertEquals("effect", tool.mode);
        // row matches the stroke's row; bottom is 4 px above the lower edge, far from the stroke.
        int row = tool.bitmapCreate.getHeight() / 10, bottom = tool.bitmapCreate.getHeight() - 4;
        assertTrue(sharp(tool.fensaZoView.getOriginalBitmap().getPixel(100, row)));
        ImageView undo = editor.findViewById(R.id.btn_eraser_undo_cut);
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertFalse(sharp(tool.fensaZoView.getOriginalBitmap().getPixel(100, row)));
        editor.findViewById(R.id.btn_eraser_redo_cut).performClick();
        assertTrue(sharp(tool.fensaZoView.getOriginalBitmap().getPixel(100, row)));

        // In zoom mode a pinch enlarges the scale, which mapRadius(1) reads out, and the later
        // one-finger drag must not add a stroke, so strokes stays at 1.
        editor.findViewById(R.id.btn_zoom_cut).performClick();
        float before = tool.fensaZoView.drawMatrix.mapRadius(1);
        CutActivityTest.pinchOut(tool.fensaZoView);
        CutActivityTest.drag(tool.fensaZoView, 100, 300, 200, 300);
        assertTrue(tool.fensaZoView.drawMatrix.mapRadius(1) > before);
        assertEquals(1, tool.fensaZoView.strokes.size());

        tool.btnSave.performClick();
        CutActivityTest.idle();
        Bitmap photo = editor.getPhoto();
        assertEquals(160, photo.getWidth());
        // The saved photo is back at 160 wide, half the shown bitmap, so shown rows are halved: x
        // 50 on row / 2 lies under the erased stroke, while (1, bottom / 2) stays blurred.
        assertTrue(sharp(photo.getPixel(50, row / 2)));
        assertFalse(sharp(photo.getPixel(1, bottom / 2)));
    }

    @Test
    public void eachThumbnailOpensOrClosesItsOwnPanelAndMode() throws Exception {
        EffectFragment blur = openBlur(openEditor(false));
        // The focal mode is active on opening, so its mask shows before any thumbnail is clicked.
        assertEquals(View.VISIBLE, blur.focalMask.getVisibility());
        blur.motionThumb.performClick();
        assertEquals(1, blur.blurView.mode);
        assertEquals(View.VISIBLE, blur.motionOptions.getVisibility());
        assertEquals(View.INVISIBLE, blur.focalOptions.getVisibility());
        assertEquals(View.VISIBLE, blur.motionMask.getVisibility());
        assertEquals(View.INVISIBLE, blur.focalMask.getVisibility());
        // A second click on the thumbnail of the open mode hides its options panel.
        blur.motionThumb.performClick();
        assertEquals(View.INVISIBLE, blur.motionOptions.getVisibility());
        blur.radiusThumb.performClick();
        assertEquals(2, blur.blurView.mode);
        assertEquals(View.VISIBLE, blur.radialOptions.getVisibility());
        assertEquals(View.INVISIBLE, blur.motionMask.getVisibility());
    }

    @Test
    public void theSlidersReachTheBlurViewAcrossTheirRanges() throws Exception {
        EffectFragment blur = openBlur(openEditor(false));
        SeekBar[] bars = {blur.distanceFocalSeek, blur.sizeFocalSeek, blur.hardnessSeek, blur.fadeFocalSeek,
                blur.motionSeek, blur.motionAngleSeek, blur.radialSeek};
        for (boolean max : new boolean[]{true, false}) {
            for (SeekBar bar : bars) slide(bar, max);
            BlurEffectView view = blur.blurView;
            // The seven bars map in order to these fields; at full travel they reach 0.002, 300,
            // 100, 255, 1, 0.5 and 0.1, and at the left end 0 except the focal size, which bottoms
            // out at 1.
            assertArrayEquals(max ? new float[]{0.002f, 300, 100, 255, 1, 0.5f, 0.1f} : new float[]{0, 1, 0, 0, 0, 0, 0},
                    new float[]{view.blurFocal, view.sizeFocal, view.hardness, view.fade, view.distanceMotion, view.angleMotion, view.blurRadius}, 1e-6f);
            assertEquals(max ? 100 : 0, view.motionProgress);
        }
        // The motion and radial fade bars write the same fade field as the focal one.
        slide(blur.motionFadeSeek, true);
        assertEquals(255, blur.blurView.fade, 0);
        slide(blur.radialFadeSeek, false);
        assertEquals(0, blur.blurView.fade, 0);
    }

    @Test
    public void theBlurButtonHidesWhenTheIntentSaysHideBlur() throws Exception {
        // The hideBlur extra sets the blur button to GONE; without it the button stays visible.
        assertEquals(View.GONE, openEditor(true).findViewById(R.id.btnEditorBlur).getVisibility());
        assertEquals(View.VISIBLE, openEditor(false).findViewById(R.id.btnEditorBlur).getVisibility());
    }

    @Test
    public void colorSplashKeepsColourOnlyUnderTheStroke() throws Exception {
        FrameEditorActivity editor = openEditor(false);
        FensaZoFragment tool = brush(editor, R.id.btnEditorColorSplash);
        tool.btnSave.performClick();
        CutActivityTest.idle();

        Bitmap photo = editor.getPhoto();
        assertFalse(editor.isToolOpen());
        assertEquals(160, photo.getWidth());
        int mid = photo.getHeight() / 2;
        // Under the middle stroke the colour stays, while rows 10 px from the top and from the
        // bottom turn grey.
        assertTrue(sharp(photo.getPixel(100, mid)));
        assertTrue(grey(photo.getPixel(100, 10)));
        assertTrue(grey(photo.getPixel(100, photo.getHeight() - 10)));
    }

    @Test
    public void blurBrushBlursUnderTheStrokeByTheBlurTabsAmount() throws Exception {
        FrameEditorActivity editor = openEditor(false);
        FensaZoFragment tool = brush(editor, R.id.btnEditorBlurBrush);
        Bitmap shown = tool.fensaZoView.getOriginalBitmap();
        int mid = shown.getHeight() / 2;
        // Right after the stroke, the middle row is blurred and row 10 is still sharp.
        assertFalse(sharp(shown.getPixel(100, mid)));
        assertTrue(sharp(shown.getPixel(100, 10)));

        // Tab 1 holds the blur amount; at 0 the stroke leaves the photo sharp, and 30 restores a
        // blur before the size is set on tab 0.
        tool.tabLayout.getTabAt(1).select();
        CutActivityTest.idle();
        SeekBar amount = editor.findViewById(R.id.seekbar_blur_cut);
        amount.setProgress(0);
        assertTrue(sharp(tool.fensaZoView.getOriginalBitmap().getPixel(100, mid)));
        amount.setProgress(30);
        tool.tabLayout.getTabAt(0).select();
        CutActivityTest.idle();
        slide(editor.findViewById(R.id.seekbar_size_cut), true);
        // Sliding the size bar to its end gives a stroke width of 100.
        assertEquals(100, tool.fensaZoView.strokeWidth, 0);
        tool.btnSave.performClick();
        CutActivityTest.idle();

        Bitmap photo = editor.getPhoto();            // back at the photo's size, half the shown one
        assertEquals(160, photo.getWidth());
        assertEquals(240, photo.getHeight());
        // mid was taken on the shown bitmap, so mid / 2 is the same row in the 240 px high photo.
        assertFalse(sharp(photo.getPixel(50, mid / 2)));
        assertTrue(sharp(photo.getPixel(50, 5)));
    }

    @Test
    public void onlyTheBlurBrushHasTheBlurTab() throws Exception {
        FrameEditorActivity editor = openEditor(false);
        FensaZoFragment blur = brush(editor, R.id.btnEditorBlurBrush);
        // The blur brush shows two tabs and the option layout; colour splash shows one tab, hides
        // the option layout and sets its own header.
        assertEquals(2, blur.tabLayout.getTabCount());
        assertEquals(View.VISIBLE, blur.getView().findViewById(R.id.optionLayout).getVisibility());

        FensaZoFragment splash = brush(editor, R.id.btnEditorColorSplash);
        assertEquals(1, splash.tabLayout.getTabCount());
        assertEquals(View.GONE, splash.getView().findViewById(R.id.optionLayout).getVisibility());
        assertEquals("Color Splash", splash.textView_header.getText().toString());
    }

    @Test
    public void invertSwapsWhereTheEffectShowsAndKeepsTheEraserRevealingThePhoto() throws Exception {
        FrameEditorActivity editor = openEditor(false);
        FensaZoFragment tool = brush(editor, R.id.btnEditorColorSplash);
        int mid = tool.bitmapCreate.getHeight() / 2;

        // Inverting shows the grey layer under the stroke and colour elsewhere, and switches the
        // view to restore mode.
        tool.getView().findViewById(R.id.btn_toggle).performClick();
        CutActivityTest.idle();
        Bitmap shown = tool.fensaZoView.getOriginalBitmap();
        assertTrue(grey(shown.getPixel(100, mid)));
        assertTrue(sharp(shown.getPixel(100, 10)));
        assertTrue(tool.fensaZoView.restore);
        // The redraw button turns restore off; toggling invert again puts colour back under the
        // stroke and sets restore once more.
        editor.findViewById(R.id.btn_redraw_cut).performClick();
        assertFalse(tool.fensaZoView.restore);
        tool.getView().findViewById(R.id.btn_toggle).performClick();
        CutActivityTest.idle();
        assertTrue(sharp(tool.fensaZoView.getOriginalBitmap().getPixel(100, mid)));
        assertTrue(tool.fensaZoView.restore);
    }
}
