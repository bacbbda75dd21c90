/*
 * Checks WaterMarkView's drawing and tap handling: a view built over a 400×1000 photo, or from an
 * empty attribute set, is drawn on a 1000×1000 canvas, then probed with single ACTION_DOWN events
 * or has its computed bounds checked.
 */
package art.luxury.feature.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaterMarkViewTest {

    /**
     * Sends one ACTION_DOWN at (x, y) and returns whether the view consumed it. No up event
     * follows.
     */
    private static boolean tap(WaterMarkView view, float x, float y) {
        return view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void shownItReportsATapInItsBoundsAndHiddenNone() {
        // One-element array so the lambda can count clicks.
        int[] clicks = {0};
        Bitmap photo = Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888);
        WaterMarkView view = new WaterMarkView(RuntimeEnvironment.getApplication(), photo,
                10, 0, 0.5f, true, () -> clicks[0]++);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));

        view.draw(canvas);
        // While the view is hidden, a tap near the right edge is not consumed.
        assertFalse(tap(view, view.screenWidth - 15, 495));

        view.setHidden(false);
        view.draw(canvas);
        // Once shown and drawn, only the point just inside the lower-right corner is taken. Points
        // left of leftBound or one pixel under topBound are refused, and the listener fires
        // exactly once.
        assertTrue(tap(view, view.rightBound - 5, view.bottomBound - 5));
        assertFalse(tap(view, view.leftBound - 5, view.bottomBound - 5));
        assertFalse(tap(view, view.rightBound - 5, view.topBound + 1));
        assertEquals(1, clicks[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void madeFromALayoutItDrawsHiddenAndShown() {
        WaterMarkView view = new WaterMarkView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        view.setHidden(false);
        view.draw(canvas);
        // After a shown draw, the text sits flush with the right edge: leftBound equals
        // screenWidth minus textWidth.
        assertEquals(view.screenWidth - view.textWidth, view.leftBound, 0.01f);
    }
}
