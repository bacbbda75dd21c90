/*
 * Checks ButtonWithFont under a bare Application. It must use a non-default typeface that two
 * instances share, and it must keep a button background.
 */
package art.luxury.widgets.button;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ButtonWithFontTest {

    @Test
    public void drawsItsTextInTheFontFromAssets() {
        Context context = RuntimeEnvironment.getApplication();
        ButtonWithFont first = new ButtonWithFont(context);
        ButtonWithFont second = new ButtonWithFont(context);

        Typeface font = first.getTypeface();
        assertNotSame(Typeface.DEFAULT, font);
        // assertSame needs the very same object, so a font that is loaded anew for each button
        // fails here.
        assertSame(font, second.getTypeface());
    }

    @Test
    public void keepsTheLookOfAButton() {
        ButtonWithFont button = new ButtonWithFont(RuntimeEnvironment.getApplication());
        assertNotNull(button.getBackground());
    }
}
