/*
 * Checks the frame editor opened with a turned photo: how the photo is scaled and rotated, how
 * saving writes a PNG and opens the share screen, and how a tool fragment shows over the photo and
 * closes on back. openEditor is shared with the share-screen and sticker tests, which all build on
 * the same 1200 by 800 photo.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import luxury.art.heart.camera.selfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorActivityTest {

    /** Opens the editor as BaseActivity.openFrameEditor does, with a photo taken turned by 90°. */
    static FrameEditorActivity openEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        // The photo is a 1200 by 800 landscape image with a 90° orientation tag and a MAX_SIZE of
        // 500.
        intent.putExtra("selectedImagePath", CutActivityTest.writePhoto(1200, 800));
        intent.putExtra("MAX_SIZE", 500);
        intent.putExtra("orientationImage", ExifInterface.ORIENTATION_ROTATE_90);
        intent.putExtra("selectedSticker", "sticker");
        intent.putExtra("shop", false);
        intent.putExtra("selectedFrameType", -2);
        return Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePhotoWithinMaxSizeTurnedAndSavesIt() throws Exception {
        FrameEditorActivity editor = openEditor();
        Bitmap photo = editor.getPhoto();
        // The shown photo is 200 by 300, a quarter of the turned 800 by 1200. A quarter turn
        // clockwise moves the red left half to the top and the blue right half to the bottom. It
        // also moves the green top band to the right edge, where it is 2 pixels wide, hence x 198.
        assertEquals(200, photo.getWidth());
        assertEquals(300, photo.getHeight());
        assertEquals(Color.RED, photo.getPixel(100, 20));
        assertEquals(Color.BLUE, photo.getPixel(100, 280));
        assertEquals(Color.GREEN, photo.getPixel(198, 150));
        ImageView shown = editor.findViewById(R.id.imgEditorPhoto);
        // The bitmap on screen is the same object that getPhoto returns.
        assertSame(photo, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        editor.findViewById(R.id.btnEditorSave).performClick();

        // Saving writes a PNG under the app's directory name and starts the share screen with its
        // path as KEY_CHOOSE. sameAs confirms that the file decodes to the same pixels.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("KEY_CHOOSE");
        assertTrue(path.endsWith(".png") && path.contains(editor.getString(R.string.directory)));
        assertTrue(BitmapFactory.decodeFile(path).sameAs(photo));
    }

    @Test
    public void aToolPanelOpensOverThePhotoHandsBackABitmapAndBackClosesItFirst() throws Exception {
        FrameEditorActivity editor = openEditor();
        Fragment tool = new Fragment();
        // showTool places the fragment in the tool container; the idle lets the transaction
        // commit.
        editor.showTool(tool);
        CutActivityTest.idle();
        assertTrue(editor.isToolOpen());
        assertSame(tool, editor.getSupportFragmentManager().findFragmentById(R.id.fml_editor_tool_container));

        Bitmap result = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // setPhoto replaces the bitmap in the photo view, which is how a tool hands back its
        // result.
        editor.setPhoto(result);
        assertSame(result, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgEditorPhoto)).getDrawable()).getBitmap());

        // The first back removes the open tool without leaving the editor; the second back
        // finishes the editor.
        editor.onBackPressed();
        CutActivityTest.idle();
        assertFalse(editor.isToolOpen());
        assertFalse(tool.isAdded());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
