package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.fensazo.FensaZoFragment;
import luxury.art.heart.camera.selfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurToolsTest {

    /** The editor on a 160x240 photo of 2px red/blue checks (blurring turns them purple). */
    static FrameEditorActivity openEditor(boolean hideBlur) throws Exception {
        Bitmap photo = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++)
            for (int y = 0; y < 240; y++) photo.setPixel(x, y, (x / 2 + y / 2) % 2 == 0 ? Color.RED : Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "checks.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", file.getAbsolutePath());
        intent.putExtra("MAX_SIZE", 1500);
        intent.putExtra("hideBlur", hideBlur);
        return Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
    }

    /** Nearly pure red or blue, as in the photo (the soft brush edge leaves a trace). */
    static boolean sharp(int color) {
        return Math.abs(Color.red(color) - Color.blue(color)) > 230;
    }

    /** Without colour, as the grey layer (again up to the soft edge's trace). */
    static boolean grey(int color) {
        return Math.abs(Color.red(color) - Color.green(color)) < 20 && Math.abs(Color.blue(color) - Color.green(color)) < 20;
    }

    /** Opens a brush mode and draws a horizontal stroke across the middle of the picture. */
    static FensaZoFragment brush(FrameEditorActivity editor, int button) {
        editor.findViewById(button).performClick();
        CutActivityTest.idle();
        FensaZoFragment tool = (FensaZoFragment) editor.tool;
        CutActivityTest.render(editor.getWindow().getDecorView());
        float[] from = {0, tool.bitmapCreate.getHeight() / 2f}, to = {tool.bitmapCreate.getWidth(), from[1]};
        tool.fensaZoView.drawMatrix.mapPoints(from);
        tool.fensaZoView.drawMatrix.mapPoints(to);
        CutActivityTest.drag(tool.fensaZoView, from[0], from[1], (from[0] + to[0]) / 2, from[1], to[0] - 1, to[1]);
        return tool;
    }

    @Test
    public void colorSplashKeepsColourOnlyUnderTheStroke() throws Exception {
        FrameEditorActivity editor = openEditor(false);
        FensaZoFragment tool = brush(editor, R.id.btnEditorColorSplash);
        tool.btnSave.performClick();
        CutActivityTest.idle();

        Bitmap photo = editor.getPhoto();
        assertFalse(editor.isToolOpen());
        assertEquals(tool.bitmapCreate.getWidth(), photo.getWidth());
        int mid = photo.getHeight() / 2;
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
        assertFalse(sharp(shown.getPixel(100, mid)));
        assertTrue(sharp(shown.getPixel(100, 10)));

        tool.tabLayout.getTabAt(1).select();
        CutActivityTest.idle();
        SeekBar amount = editor.findViewById(R.id.seekbar_blur_cut);
        amount.setProgress(0);
        assertTrue(sharp(tool.fensaZoView.getOriginalBitmap().getPixel(100, mid)));
        amount.setProgress(30);
        tool.btnSave.performClick();
        CutActivityTest.idle();

        Bitmap photo = editor.getPhoto();
        assertFalse(sharp(photo.getPixel(100, mid)));
        assertTrue(sharp(photo.getPixel(100, 10)));
    }

    @Test
    public void onlyTheBlurBrushHasTheBlurTab() throws Exception {
        FrameEditorActivity editor = openEditor(false);
        FensaZoFragment blur = brush(editor, R.id.btnEditorBlurBrush);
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

        tool.getView().findViewById(R.id.btn_toggle).performClick();
        CutActivityTest.idle();
        Bitmap shown = tool.fensaZoView.getOriginalBitmap();
        assertTrue(grey(shown.getPixel(100, mid)));
        assertTrue(sharp(shown.getPixel(100, 10)));
        assertTrue(tool.fensaZoView.restore);
        editor.findViewById(R.id.btn_redraw_cut).performClick();
        assertFalse(tool.fensaZoView.restore);
        tool.getView().findViewById(R.id.btn_toggle).performClick();
        CutActivityTest.idle();
        assertTrue(sharp(tool.fensaZoView.getOriginalBitmap().getPixel(100, mid)));
        assertTrue(tool.fensaZoView.restore);
    }
}
