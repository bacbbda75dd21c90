/*
 * Follows the editor's save into the share screen. The saved 200 by 300 image is shown, and
 * sharing opens a chooser around a send intent. The send intent's stream is a content URI that the
 * app's own resolver can read back.
 */
package art.luxury.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import luxury.art.heart.camera.selfie.R;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndShareActivityTest {

    @Test
    public void showsTheSavedImageAndSharesIt() throws Exception {
        FrameEditorActivity editor = FrameEditorActivityTest.openEditor();
        editor.findViewById(R.id.btnEditorSave).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        // The share screen is built from the exact intent the editor started.
        SaveAndShareActivity screen = Robolectric.buildActivity(SaveAndShareActivity.class, open).setup().get();
        ImageView shown = screen.findViewById(R.id.imgSavedPhoto);
        assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        screen.findViewById(R.id.btnShare).performClick();

        // Sharing starts a chooser. The send intent sits in its EXTRA_INTENT, and the image URI
        // sits in the send intent's EXTRA_STREAM.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Reading the URI through the content resolver returns the saved image, which is 300
        // pixels tall.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertEquals(300, BitmapFactory.decodeStream(in).getHeight());
        }
    }
}
