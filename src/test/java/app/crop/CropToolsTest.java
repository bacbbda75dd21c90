package app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
}
