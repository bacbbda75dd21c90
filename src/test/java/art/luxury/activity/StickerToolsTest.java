/*
 * Exercises the editor's sticker tools on the turned 200 by 300 photo from
 * FrameEditorActivityTest. It covers picking stickers from the paged panel, moving, scaling,
 * turning, selecting and deleting them, the echo and sticker-eraser tools, and how downloaded,
 * bundled and default groups fill the panel. Stickers in editor.stickerLayer use view coordinates,
 * while saved images use photo pixels. scaleSource maps photo to view, and photoPixel inverts it
 * to read a saved or flattened photo under a view point. Touches go through CutActivityTest's
 * drag, so each event is followed by a draw.
 */
package art.luxury.activity;

import static art.luxury.activity.CutActivityTest.drag;
import static art.luxury.activity.CutActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.editor.AssetListFragment;
import app.editor.EchoFragment;
import app.fensazo.FensaZoFragment;
import app.editor.StickerFragment;
import app.sticker.DrawConfig;
import app.util.BitmapRecycler;
import app.util.DisplayUtil;
import kit.shared.core.modules.image.picker.gallery.BitmapLoader;
import luxury.art.heart.camera.selfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerToolsTest {

    /**
     * This is the colour the tests expect inside the pink heart sticker, both on the saved photo
     * and in the echoed sticker.
     */
    static final int PINK = Color.parseColor("#E91E63");

    /** The editor with its "Sticker" panel open (the launcher has stored the panel sizes). */
    static StickerFragment openStickers(FrameEditorActivity editor) {
        DisplayUtil.setup(editor);
        // The panel is opened through the editor's own button. After the first idle the window is
        // drawn and idled again, so work queued during layout and drawing has run before
        // editor.tool is read.
        editor.findViewById(R.id.btnEditorSticker).performClick();
        idle();
        CutActivityTest.render(editor.getWindow().getDecorView());
        idle();
        // editor.tool holds the open tool fragment; the cast expects the sticker button to have
        // opened a StickerFragment.
        return (StickerFragment) editor.tool;
    }

    /** The pixel of the full-size photo under a point of the shown view. */
    static int photoPixel(FrameEditorActivity editor, Bitmap photo, float x, float y) {
        Matrix toPhoto = new Matrix();
        // scaleSource maps photo pixels to view points. Its inverse maps them back, and the int
        // cast truncates to a pixel.
        editor.scaleSource.invert(toPhoto);
        float[] p = {x, y};
        toPhoto.mapPoints(p);
        return photo.getPixel((int) p[0], (int) p[1]);
    }

    @Test
    public void aStickerTappedInThePagersGridGoesOnThePhotoAndADragMovesItBeforeSaveDrawsItIn() throws Exception {
        FrameEditorActivity editor = FrameEditorActivityTest.openEditor();
        StickerFragment stickers = openStickers(editor);
        // This is the page the pager shows first. Tapping the first item of its grid adds that
        // sticker and closes the panel.
        AssetListFragment hearts = (AssetListFragment) stickers.pagerAdapter.getItem(stickers.pager.getCurrentItem());
        hearts.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertFalse(editor.isToolOpen());

        DrawConfig sticker = editor.getSelectedSticker();
        float[] centre = sticker.center();
        // (100, 150) is the centre of the 200 by 300 photo. The new sticker must be centred on its
        // view position to within a pixel.
        float[] photoCentre = {100, 150};
        editor.scaleSource.mapPoints(photoCentre);
        assertEquals(photoCentre[0], centre[0], 1);
        assertEquals(photoCentre[1], centre[1], 1);
        // The sticker is dragged from its centre 80 px down in view space, in two steps of 40.
        drag(editor.stickerLayer, centre[0], centre[1], centre[0], centre[1] + 40, centre[0], centre[1] + 80);

        editor.findViewById(R.id.btnEditorSave).performClick();
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getNextStartedActivity().getStringExtra("KEY_CHOOSE"));
        // Saving draws the sticker into the photo at its new place: pink appears under the moved
        // centre and not under the old one.
        assertEquals(PINK, photoPixel(editor, saved, centre[0], centre[1] + 80));
        assertNotEquals(PINK, photoPixel(editor, saved, centre[0], centre[1]));
    }

    @Test
    public void recreatedAfterThePanelWasUsedTheEditorKeepsNoPagesOfIt() throws Exception {
        // A second editor is built from the first one's intent, so that its controller can
        // recreate it later.
        ActivityController<FrameEditorActivity> controller = Robolectric.buildActivity(FrameEditorActivity.class, FrameEditorActivityTest.openEditor().getIntent()).setup();
        FrameEditorActivity editor = controller.get();
        StickerFragment stickers = openStickers(editor);
        ((AssetListFragment) stickers.pagerAdapter.getItem(stickers.pager.getCurrentItem())).recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The panel is reopened and then closed with back. After recreate, the fragment manager
        // must hold no restored grid pages.
        openStickers(editor);
        editor.onBackPressed();
        idle();
        assertFalse(editor.isToolOpen());
        controller.recreate();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof AssetListFragment);
        }
    }

    @Test
    public void theZoomIconScalesAndTurnsATapSelectsTheDeleteIconRemovesAndAnotherToolDrawsTheRestIn() throws Exception {
        FrameEditorActivity editor = FrameEditorActivityTest.openEditor();
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.YELLOW);
        // A 40 by 40 yellow square is added straight to the layer, without going through the
        // panel.
        DrawConfig first = editor.addSticker(square);
        float[] c = first.center();
        float[] corner = first.corners();
        // corners() is read as x, y pairs. The pair at 4 and 5 is where the zoom icon is grabbed,
        // and dx, dy is its offset from the centre.
        float dx = corner[4] - c[0];
        float dy = corner[5] - c[1];
        // the zoom icon dragged to twice its distance from the centre, a quarter turn on
        drag(editor.stickerLayer, corner[4], corner[5], c[0] - 2 * dy, c[1] + 2 * dx);
        // Turning (dx, dy) a quarter clockwise on screen gives (-dy, dx). Doubled, the zoom corner
        // lands at c + (-2dy, 2dx); for an offset of (30, 30) that is c + (-60, 60). The opposite
        // corner, at index 0, moves to c + (2dy, -2dx).
        corner = first.corners();
        assertEquals(c[0] - 2 * dy, corner[4], 0.5f);
        assertEquals(c[1] + 2 * dx, corner[5], 0.5f);
        assertEquals(c[0] + 2 * dy, corner[0], 0.5f);

        // A tap at 2,2, away from the sticker, clears the selection; a tap on its centre selects
        // it again.
        drag(editor.stickerLayer, 2, 2);
        assertNull(editor.getSelectedSticker());
        drag(editor.stickerLayer, c[0], c[1]);
        assertSame(first, editor.getSelectedSticker());
        // A tap on the corner at index 0, where the delete icon sits, removes the selected
        // sticker.
        drag(editor.stickerLayer, corner[0], corner[1]);
        assertTrue(editor.stickerLayer.stickers.isEmpty());
        assertNull(editor.getSelectedSticker());

        editor.addSticker(square);
        // Opening any tool draws the remaining sticker into basePhoto and empties the layer, so
        // yellow now sits in the photo under the old centre.
        editor.showTool(new Fragment());
        assertTrue(editor.stickerLayer.stickers.isEmpty());
        assertEquals(Color.YELLOW, photoPixel(editor, editor.basePhoto, c[0], c[1]));
    }

    @Test
    public void echoTurnsTheSelectedStickerIntoItWithFadingCopiesAndBackLeavesIt() throws Exception {
        FrameEditorActivity editor = FrameEditorActivityTest.openEditor();
        View echoButton = editor.findViewById(R.id.btnEditorEcho);
        // Echo is disabled while there is no sticker and becomes enabled once one is added.
        assertFalse(echoButton.isEnabled());
        Bitmap heart = BitmapLoader.loadAsset(editor, "stickers/hearts/heart_pink.png", -1);
        DrawConfig sticker = editor.addSticker(heart);
        float[] centre = sticker.center();
        assertTrue(echoButton.isEnabled());

        echoButton.performClick();
        idle();
        EchoFragment echo = (EchoFragment) editor.tool;
        // button1 picks mode 1, which a toast confirms. btnSave applies the echo to the sticker
        // and closes the tool.
        echo.getView().findViewById(R.id.button1).performClick();
        assertEquals("mode : 1", ShadowToast.getTextOfLatestToast());
        echo.getView().findViewById(R.id.btnSave).performClick();
        idle();
        assertFalse(editor.isToolOpen());
        Bitmap echoed = sticker.getSavedStickerBitmap();
        // The echoed bitmap is larger than the heart, keeps the sticker centred where it was, and
        // is pink in the middle.
        assertTrue(echoed.getWidth() > heart.getWidth() && echoed.getHeight() > heart.getHeight());
        assertEquals(centre[0], sticker.center()[0], 0.5f);
        assertEquals(PINK, echoed.getPixel(echoed.getWidth() / 2, echoed.getHeight() / 2));
        // beyond the sticker's own square only fading copies
        int copies = 0;
        // Columns start one past the right edge of the heart's square centred in the echo; for a
        // 300-wide echo and a 100-wide heart that is x 201. Every pixel there must be partly
        // transparent, and more than 100 must be visible.
        for (int x = (echoed.getWidth() + heart.getWidth()) / 2 + 1; x < echoed.getWidth(); x++) {
            for (int y = 0; y < echoed.getHeight(); y++) {
                int alpha = Color.alpha(echoed.getPixel(x, y));
                assertTrue(alpha < 255);
                copies += alpha > 0 ? 1 : 0;
            }
        }
        assertTrue(copies > 100);

        // Opening echo again and leaving with back keeps the very same bitmap object on the
        // sticker.
        echoButton.performClick();
        idle();
        ((EchoFragment) editor.tool).getView().findViewById(R.id.btnBack).performClick();
        idle();
        assertFalse(editor.isToolOpen());
        assertSame(echoed, sticker.getSavedStickerBitmap());
    }

    @Test
    public void theStickerEraserClearsTheStrokedPixelsOfTheSelectedSticker() throws Exception {
        FrameEditorActivity editor = FrameEditorActivityTest.openEditor();
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.YELLOW);
        // A 100 by 100 yellow square is added, and its centre is converted to photo pixels to aim
        // the stroke.
        DrawConfig sticker = editor.addSticker(square);
        float[] centre = sticker.center();
        Matrix toPhoto = new Matrix();
        editor.scaleSource.invert(toPhoto);
        toPhoto.mapPoints(centre);

        // The sticker eraser opens a FensaZoFragment. Its view is drawn before its drawMatrix is
        // read.
        editor.findViewById(R.id.btnEditorStickerEraser).performClick();
        idle();
        FensaZoFragment eraser = (FensaZoFragment) editor.tool;
        CutActivityTest.render(editor.getWindow().getDecorView());
        // This is a horizontal line across the photo's full width at the sticker centre's height,
        // in photo pixels.
        float[] line = {0, centre[1], editor.getPhoto().getWidth(), centre[1]};
        Matrix toShown = new Matrix(eraser.fensaZoView.drawMatrix);
        // bitmapCreate relates to the photo by the ratio of their widths, which is used for both
        // axes. Pre-scaling drawMatrix by that ratio maps photo pixels to points of fensaZoView.
        toShown.preScale(eraser.bitmapCreate.getWidth() / (float) editor.getPhoto().getWidth(), eraser.bitmapCreate.getWidth() / (float) editor.getPhoto().getWidth());
        toShown.mapPoints(line);
        // The stroke runs along the line with one middle step. Saving writes the erased bitmap
        // back to the sticker and closes the tool.
        drag(eraser.fensaZoView, line[0], line[1], line[2] / 2, line[3], line[2], line[3]);
        eraser.btnSave.performClick();
        idle();

        assertFalse(editor.isToolOpen());
        Bitmap erased = sticker.getSavedStickerBitmap();
        // The sticker keeps its 100-pixel size. Row 50, across the stroke, is nearly cleared,
        // while rows 5 and 95, far from the stroke, keep their yellow.
        assertEquals(100, erased.getWidth());
        // the brush's soft edge leaves a trace
        assertTrue(Color.alpha(erased.getPixel(50, 50)) < 30);
        assertTrue(Color.alpha(erased.getPixel(5, 50)) < 30);
        assertEquals(Color.YELLOW, erased.getPixel(50, 5));
        assertEquals(Color.YELLOW, erased.getPixel(50, 95));
    }

    /** A downloaded group: its pack "name.dat" (a zip of entries files) and its folder holding files images. */
    static void download(File root, String name, int entries, int files) throws Exception {
        try (ZipOutputStream pack = new ZipOutputStream(new FileOutputStream(new File(root, name + ".dat")))) {
            for (int i = 0; i < entries; i++) {
                // Each entry is an empty file named by its index; only the number of entries
                // matters next to the number of images in the folder.
                pack.putNextEntry(new ZipEntry(i + ".png"));
                pack.closeEntry();
            }
        }
        // The folder is created before the images are written. Each image is a blank 8 by 8 PNG
        // named by its index.
        new File(root, name).mkdirs();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < files; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(root, name + "/" + i + ".png"))) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void pagesAreDownloadedThenBundledThenDefaultGroupsAndStripAndPagerFollowEachOther() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is the folder the panel reads downloaded groups from.
        File root = BitmapRecycler.getDirectory(context, "/s/", "");
        download(root, "a_pack", 2, 2);
        download(root, "b_pack", 2, 2);
        // broken's pack lists 3 entries while its folder holds 2 images. Opening the panel deletes
        // both its folder and its pack.
        download(root, "broken", 3, 2);
        FrameEditorActivity editor = FrameEditorActivityTest.openEditor();
        // selectedSticker is changed after the editor has started, and the panel still opens on
        // b_pack.
        editor.getIntent().putExtra("selectedSticker", "b_pack");
        StickerFragment stickers = openStickers(editor);

        assertFalse(new File(root, "broken").exists());
        assertFalse(new File(root, "broken.dat").exists());
        // Downloaded groups come first, in either order. They are followed by three untitled
        // pages: the two bundled thumbnails and one default group.
        assertEquals(new HashSet<>(Arrays.asList("a_pack", "b_pack")), new HashSet<>(stickers.pagerAdapter.titles.subList(0, 2)));
        assertEquals(Arrays.asList("", "", ""), stickers.pagerAdapter.titles.subList(2, 5));
        assertTrue(stickers.items.get(0).getPath().startsWith(root.getAbsolutePath()));
        assertEquals("stickerThumb/hearts.png", stickers.items.get(2).getPath());
        assertEquals("stickerThumb/stars.png", stickers.items.get(3).getPath());
        assertEquals("stickerDefault/shapes/circle_green.png", stickers.items.get(4).getPath());

        // The pager starts on b_pack, and the strip's selection follows it. The downloaded groups
        // take positions 0 and 1, so the other one is at 1 - b. An unknown name gives a negative
        // position and leaves the pager where it was.
        int b = stickers.pagerAdapter.findPosition("b_pack");
        assertEquals(b, stickers.pager.getCurrentItem());
        assertEquals(b, stickers.stickerAdapter.selectedPosition);
        stickers.selectByName("a_pack");
        assertEquals(1 - b, stickers.pager.getCurrentItem());
        assertTrue(stickers.pagerAdapter.findPosition("missing") < 0);
        stickers.selectByName("missing");
        assertEquals(1 - b, stickers.pager.getCurrentItem());

        idle();
        // Clicking a strip item moves the pager to it, and moving the pager moves the strip's
        // selection.
        stickers.stickerList.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, stickers.pager.getCurrentItem());
        stickers.pager.setCurrentItem(4);
        assertEquals(4, stickers.stickerAdapter.selectedPosition);
    }
}
