package app.core.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.core.util.EffectHelper;

/**
 * Echo of a sticker: fading copies trail behind it towards the point the finger last touched.
 * Mode 0 keeps the copies' size, mode 1 shrinks each copy.
 */
public class StickerEditView extends View {

    /**
     * Five trailing copies; index 0 is the sticker itself.
     */
    public static final int COPIES = 5;

    public Bitmap sticker;
    public EffectHelper helper;
    public int mode;
    /** Where the farthest copy sits, relative to the sticker, in sticker pixels. */
    public float echoX, echoY;
    public Matrix viewMatrix = new Matrix();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerEditView(Context context, Bitmap sticker, EffectHelper helper) {
        super(context);
        this.sticker = sticker;
        this.helper = helper;
        // Until the first touch, the farthest copy sits half a sticker down and to the right.
        echoX = sticker.getWidth() / 2f;
        echoY = sticker.getHeight() / 2f;
    }

    /** Sizes the view; the sticker is shown at its centre, at most half the view's width and height. */
    public void setViewSize(int width, int height) {
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // The sticker is never enlarged because the scale is capped at 1. For example, a 100x100
        // sticker in a 400x200 view gets min(2, 1) = 1.
        float scale = Math.min(1f, Math.min(width / 2f / sticker.getWidth(), height / 2f / sticker.getHeight()));
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate((width - sticker.getWidth() * scale) / 2f, (height - sticker.getHeight() * scale) / 2f);
    }

    public void switchMode() {
        // Toggles between 0 and 1, so mode must start as one of them.
        mode = 1 - mode;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    /** Copy i (0 = the sticker itself) in sticker pixels. */
    public Matrix copyMatrix(int i) {
        Matrix matrix = new Matrix();
        if (mode == 1) {
            // The copies shrink about the sticker's centre, so copy 5 is drawn at 0.4 scale.
            float scale = 1f - i * 0.12f;
            matrix.setScale(scale, scale, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        }
        // Copy i moves i/5 of the way to the echo point.
        matrix.postTranslate(echoX * i / COPIES, echoY * i / COPIES);
        return matrix;
    }

    public void drawEcho(Canvas canvas) {
        // The farthest copy is drawn first so nearer copies sit on top. Alpha runs from 255 * 1 /
        // 6 = 42 for copy 5 up to 255 for the sticker.
        for (int i = COPIES; i >= 0; i--) {
            paint.setAlpha(255 * (COPIES + 1 - i) / (COPIES + 1));
            canvas.drawBitmap(sticker, copyMatrix(i), paint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(viewMatrix);
        drawEcho(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is mapped back into sticker pixels. Measuring from the sticker's centre puts
        // the farthest copy's centre under the finger in both modes.
        Matrix inverse = new Matrix();
        viewMatrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        echoX = point[0] - sticker.getWidth() / 2f;
        echoY = point[1] - sticker.getHeight() / 2f;
        invalidate();
        return true;
    }

    /**
     * The sticker with its echo, in sticker pixels, the sticker itself at the centre (so it can
     * replace the sticker's bitmap in place).
     */
    public Bitmap getBitmap() {
        helper.showProgress();
        float cx = sticker.getWidth() / 2f;
        float cy = sticker.getHeight() / 2f;
        float halfWidth = cx;
        float halfHeight = cy;
        // The half-extents are kept equal on both sides of the centre so the sticker ends up at
        // the bitmap's centre.
        for (int i = 1; i <= COPIES; i++) {
            RectF bounds = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
            copyMatrix(i).mapRect(bounds);
            halfWidth = Math.max(halfWidth, Math.max(cx - bounds.left, bounds.right - cx));
            halfHeight = Math.max(halfHeight, Math.max(cy - bounds.top, bounds.bottom - cy));
        }
        Bitmap result = Bitmap.createBitmap((int) Math.ceil(2 * halfWidth), (int) Math.ceil(2 * halfHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Moves the sticker's centre to the bitmap's centre.
        canvas.translate(halfWidth - cx, halfHeight - cy);
        drawEcho(canvas);
        helper.hideProgress();
        return result;
    }
}
