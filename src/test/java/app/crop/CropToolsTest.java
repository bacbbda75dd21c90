package app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.crop.ui.CropView;
import lib.image.editor.crop.view.widget.CropOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropToolsTest {

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void eachModeKeepsItsRatioWhileTheRectangleMovesAndResizes() {
        // 400 x 300 photo in a 200 x 300 box: shown at half size, 200 x 150
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        CropOverlay overlay = new CropOverlay(RuntimeEnvironment.getApplication(), null, 200, 300, photo, 1);
        float[] ratios = {0, 1, 4 / 3f, 3 / 4f, 3 / 2f, 2 / 3f, 5 / 4f, 4 / 5f, 16 / 9f, 9 / 16f, 2};
        for (int mode = 0; mode < 11; mode++) {
            overlay.setMode(mode);
            float s = 0.5f;
            // move: grab the middle and drag right and down
            float cx = (overlay.getLeftPos() + overlay.getRightPos()) / 2f * s;
            float cy = (overlay.getTopPos() + overlay.getBottomPos()) / 2f * s;
            drag(overlay, cx, cy, cx + 30, cy + 20);
            // resize: drag the top-left corner towards the middle
            drag(overlay, overlay.getLeftPos() * s, overlay.getTopPos() * s, cx + 10, cy - 5);
            int w = overlay.getRightPos() - overlay.getLeftPos();
            int h = overlay.getBottomPos() - overlay.getTopPos();
            String at = "mode " + mode + ": " + overlay.getLeftPos() + "," + overlay.getTopPos() + " " + w + "x" + h;
            assertTrue(at, overlay.getLeftPos() >= 0 && overlay.getTopPos() >= 0);
            assertTrue(at, overlay.getRightPos() <= 400 && overlay.getBottomPos() <= 300);
            assertTrue(at, w < 400 && h < 300);
            if (mode > 0) assertEquals(at, ratios[mode], w / (float) h, 0.02f);
        }
    }

    /** Draws n points clockwise round the square 20..80 from (20, 20), none back near the start. */
    static CropView loop(int n) {
        CropView view = new CropView(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
        view.layout(0, 0, 100, 100);
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        for (int i = 1; i < n; i++) {
            float t = i * 3.5f / n; // along three and a half sides
            float x = t < 1 ? 20 + 60 * t : t < 2 ? 80 : t < 3 ? 80 - 60 * (t - 2) : 20;
            float y = t < 1 ? 20 : t < 2 ? 20 + 60 * (t - 1) : t < 3 ? 80 : 80 - 60 * (t - 3);
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        return view;
    }

    @Test
    public void theLoopClosesNearItsStartAfterTenPointsOrOnLiftAfterTwelve() {
        CropView near = loop(9);
        touch(near, MotionEvent.ACTION_MOVE, 21, 21); // near the start, but only 9 points before it
        assertFalse(near.cropApplied);
        touch(near, MotionEvent.ACTION_MOVE, 22, 19); // now 10 points: closes
        assertTrue(near.cropApplied);
        assertEquals(60, near.getCroppedBitmap().getWidth(), 1);

        CropView early = loop(11);
        touch(early, MotionEvent.ACTION_UP, 20, 60); // lifted with 12 points: stays open
        assertFalse(early.cropApplied);
        CropView lifted = loop(12);
        touch(lifted, MotionEvent.ACTION_UP, 20, 60); // lifted with 13 points: closed
        assertTrue(lifted.cropApplied);
        assertEquals(lifted.getListPoint().get(0), lifted.getListPoint().get(13));
    }
}
