/*
 * Drives the text tool inside FrameEditorActivity under Robolectric with native graphics, so the
 * text is really drawn into the saved photo. Each test first calls openText. It starts the editor
 * on a written 1200×800 photo, taps the text button and keeps both the activity and the
 * TextLibFragment found in the tool container in fields. Font and colour items are chosen through
 * pick. Results are read back from the fragment's fields, the editor's sticker layer and the file
 * the save button hands on.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.SeekBar;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.core.model.text.TextStickerData;
import app.editor.TextLibFragment;
import app.sticker.DrawConfig;
import luxury.art.heart.camera.selfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {

    FrameEditorActivity editor;
    TextLibFragment text;

    /**
     * Must run before any other step of a test, since every test reads editor and text. The idle
     * call comes before the lookup so the fragment added by the click is in the container when it
     * is fetched.
     */
    void openText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", CutActivityTest.writePhoto(1200, 800));
        intent.putExtra("MAX_SIZE", 500);
        editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        editor.findViewById(R.id.btnEditorText).performClick();
        CutActivityTest.idle();
        text = (TextLibFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fml_editor_tool_container);
    }

    /**
     * GridView.performItemClick needs an item view, so one is built from the adapter rather than
     * taken from laid-out children. The position is also passed as the row id.
     */
    void pick(int gridId, int position) {
        GridView grid = editor.findViewById(gridId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void typedTextWithItsFontAndColoursIsPlacedOnThePhotoAndSaved() throws Exception {
        openText();
        // The editor field has focus as soon as the tool opens. OK with no text only shows a toast
        // and leaves the tool open.
        assertTrue(text.textEditor.hasFocus());
        editor.findViewById(R.id.text_lib_ok).performClick();
        assertEquals(editor.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isToolOpen());

        text.textEditor.setText("Hi");
        editor.findViewById(R.id.text_lib_font).performClick();
        pick(R.id.gridview_font, 0);
        // Font 0 is the first entry the assets list returns. The editor must use that exact
        // Typeface object from the adapter, not a new one.
        assertEquals("font_text/" + editor.getAssets().list("font_text")[0], text.textData.getFontPath());
        assertSame(text.fontAdapter.typefaces.get(0), text.textEditor.getTypeface());
        editor.findViewById(R.id.text_lib_color).performClick();
        pick(R.id.gridViewColor, 11);                              // #FFEB3B
        editor.findViewById(R.id.text_lib_bg_color).performClick();
        pick(R.id.gridViewBackgroundColor, 9);                     // #4CAF50
        ((SeekBar) editor.findViewById(R.id.seekbar_text_background_color_opacity)).setProgress(200);
        ((SeekBar) editor.findViewById(R.id.seekbar_text_color_opacity)).setProgress(255);
        assertEquals(Color.argb(200, 0x4C, 0xAF, 0x50), text.textData.getBackgroundColor());
        // OK with text present closes the tool and leaves the new sticker selected.
        editor.findViewById(R.id.text_lib_ok).performClick();
        CutActivityTest.idle();
        assertFalse(editor.isToolOpen());
        assertNotNull(editor.getSelectedSticker());
        DrawConfig placed = editor.getSelectedSticker();       // Text opened and left keeps it on the sticker layer
        editor.findViewById(R.id.btnEditorText).performClick();
        CutActivityTest.idle();
        editor.onBackPressed();
        CutActivityTest.idle();
        // After reopening the tool and backing out, the layer must hold exactly one sticker, the
        // same object that was placed, not a duplicate or a replacement.
        assertEquals(Collections.singletonList(placed), editor.stickerLayer.stickers);

        editor.findViewById(R.id.btnEditorSave).performClick();
        // Save starts the next screen with the written file's path under KEY_CHOOSE, and that file
        // is decoded for the pixel count.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getNextStartedActivity().getStringExtra("KEY_CHOOSE"));
        int textPixels = 0;
        int backgroundPixels = 0;      // #4CAF50 at alpha 200 over the photo's red half: (114, 137, 62)
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int pixel = saved.getPixel(x, y);
                // Text pixels must match exactly. A background pixel counts when its channel
                // differences add up to at most 3, allowing for rounding in the blend: (115, 136,
                // 62) is off by 2 and counts.
                textPixels += pixel == 0xFFFFEB3B ? 1 : 0;
                backgroundPixels += Math.abs(Color.red(pixel) - 114) + Math.abs(Color.green(pixel) - 137) + Math.abs(Color.blue(pixel) - 62) <= 3 ? 1 : 0;
            }
        }
        // Both counts above zero show that the text and its background both reached the saved
        // photo.
        assertTrue(textPixels > 0 && backgroundPixels > 0);
    }

    @Test
    public void aStickerStillHoldingThePlaceholderOpensWithAnEmptyEditor() throws Exception {
        openText();
        // A second fragment is built with sticker data under "text_data", as when an existing
        // sticker is edited, and shown through showTool.
        TextLibFragment placed = new TextLibFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("text_data", new TextStickerData(40f));
        placed.setArguments(arguments);
        editor.showTool(placed);
        CutActivityTest.idle();
        // The sticker's stored text is not loaded into the field, so the field opens empty. Typing
        // writes straight through to textData.text, which holds just "Hi" with nothing before it.
        assertEquals("", placed.textEditor.getText().toString());
        placed.textEditor.append("Hi");
        assertEquals("Hi", placed.textData.text);
    }

    @Test
    public void theAlignButtonCyclesLeftCentreRight() throws Exception {
        openText();
        // Starting from the default, the clicks give centre, then right, then left, and each click
        // gets its own pair of checks.
        int[] gravities = {Gravity.CENTER, Gravity.RIGHT, Gravity.LEFT};
        Paint.Align[] aligns = {Paint.Align.CENTER, Paint.Align.RIGHT, Paint.Align.LEFT};
        for (int i = 0; i < 3; i++) {
            editor.findViewById(R.id.text_lib_align).performClick();
            // Only the horizontal bits are compared, because getGravity also carries vertical
            // gravity. The paint's alignment must change in step so the drawn text matches the
            // editor.
            assertEquals(gravities[i] & Gravity.HORIZONTAL_GRAVITY_MASK, text.textEditor.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            assertEquals(aligns[i], text.textData.paint.getTextAlign());
        }
    }
}
