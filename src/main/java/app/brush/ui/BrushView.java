/*
 * Keeps the photo and a transparent strokes bitmap of the same size, and onDraw draws both through
 * matrix. Touch points are mapped back through the inverse matrix into bitmap pixels, so paint
 * lines up with the photo at any zoom. Stamps and the eraser write into strokes while the finger
 * moves. Coloured paths show only as a preview on the screen canvas until ACTION_UP commits them
 * to strokes. getSourceBitmap merges the two layers, and the BrushListener is told of each
 * finished gesture.
 */
package app.brush.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints on the photo, shown through the given matrix. Strokes go on a layer of their own above
 * the photo: mode 1 stamps the brush bitmaps along the finger path, modes 2 (solid), 3 (marker)
 * and 4 (light, with a glow) draw coloured paths; the eraser clears the layer.
 */
public class BrushView extends View {

    public interface BrushListener {
        void onBrushChanged();
    }

    private final Bitmap photo;
    /**
     * It has the same size as the photo, so a point in photo pixels is the same point on this
     * layer.
     */
    private final Bitmap strokes;
    private final Canvas strokeCanvas;
    private Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Path path = new Path();
    private final Paint stampPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BrushListener listener;
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Counts every stamp and picks from bitmaps by remainder, so several brush bitmaps alternate
     * along a stroke.
     */
    private int stampIndex;
    /**
     * Where the eraser last drew or the last stamp landed, in photo pixels.
     */
    private float lastX, lastY;

    private int mode = 1;
    private boolean eraserMode;
    private int sizeBitmap = 50;
    private int alpha = 255;
    private int strokeWidthSolid = 20;
    private int blurRadiusLight = 10;
    private int color = Color.RED;

    public BrushView(Context context, Bitmap bitmap) {
        super(context);
        photo = bitmap;
        strokes = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokes);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeWidth(50);
        // CLEAR wipes the strokes layer to transparent, which uncovers the photo; the photo bitmap
        // itself is not drawn on here.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setOnBrushListener(BrushListener listener) {
        this.listener = listener;
    }

    /** Keeps this instance: changes made to it later show at the next draw. */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        // Resetting the counter makes a new set of bitmaps start with its first entry.
        stampIndex = 0;
    }

    public void setSizeBitmap(int size) {
        sizeBitmap = size;
    }

    public int getSizeBitmap() {
        return sizeBitmap;
    }

    /** Alpha 0..255. */
    public void setAlphaPaint(float alpha) {
        // The cast truncates, so 127.9 becomes 127.
        this.alpha = (int) alpha;
    }

    /** The alpha as a percentage 0..100, the range of the opacity slider. */
    public int getAlphaPaint() {
        // 255 gives 100, and 128 gives 50 (128 / 2.55 is about 50.2).
        return Math.round(alpha / 2.55f);
    }

    public void setStrokeWidthSolid(int width) {
        strokeWidthSolid = width;
    }

    public float getStrokeWidthSolid() {
        return strokeWidthSolid;
    }

    public void setBlurRadiusLight(int radius) {
        blurRadiusLight = radius;
    }

    public int getBlurRadiusLight() {
        return blurRadiusLight;
    }

    /** Width of the eraser. */
    public void setStrokeWidth(int width) {
        eraserPaint.setStrokeWidth(width);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    /** 1 stamp, 2 solid, 3 marker, 4 light. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The photo with the strokes painted on it. */
    public Bitmap getSourceBitmap() {
        // The strokes are drawn on a copy, so photo keeps its pixels.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(strokes, 0, 0, null);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(photo, 0, 0, null);
        canvas.drawBitmap(strokes, 0, 0, null);
        // Stamps and eraser marks are already in strokes, so only a path still being drawn needs
        // this live preview.
        if (!eraserMode && mode != 1) {
            drawPath(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        // The inverse is recomputed at every event because the matrix instance can be changed from
        // outside between events.
        matrix.invert(inverse);
        inverse.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (eraserMode) {
                    // With round caps, a single point becomes a dot as wide as the eraser, so a
                    // plain tap erases too.
                    strokeCanvas.drawPoint(x, y, eraserPaint);
                } else if (mode == 1) {
                    // A tap in stamp mode leaves one stamp before any movement.
                    stamp(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (eraserMode) {
                    strokeCanvas.drawLine(lastX, lastY, x, y, eraserPaint);
                    lastX = x;
                    lastY = y;
                } else if (mode == 1) {
                    stampAlong(x, y);
                } else {
                    path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Drawing the path onto strokes here makes it permanent; until then only onDraw
                // shows it.
                if (!eraserMode && mode != 1) {
                    path.lineTo(x, y);
                    drawPath(strokeCanvas);
                }
                path.reset();
                if (listener != null) {
                    listener.onBrushChanged();
                }
                break;
            // Other actions, pointer and cancel events among them, are consumed without redrawing
            // or committing the path.
            default:
                return true;
        }
        invalidate();
        return true;
    }

    /** Stamps every half brush size from the last stamp towards (x, y). */
    private void stampAlong(float x, float y) {
        // Example: size 50 gives spacing 25. From a last stamp at (0, 0), a move to (60, 0) makes
        // 2 steps, stamps at 25 and 50, and moves the last point to (50, 0); the remaining 10
        // carry into the next move. A zero distance gives 0 steps, so neither the loop nor the
        // division runs.
        float spacing = Math.max(1f, sizeBitmap / 2f);
        float dx = x - lastX;
        float dy = y - lastY;
        float distance = (float) Math.hypot(dx, dy);
        int steps = (int) (distance / spacing);
        for (int i = 1; i <= steps; i++) {
            stamp(lastX + dx * i * spacing / distance, lastY + dy * i * spacing / distance);
        }
        if (steps > 0) {
            lastX += dx * steps * spacing / distance;
            lastY += dy * steps * spacing / distance;
        }
    }

    private void stamp(float x, float y) {
        // With no brush bitmaps, nothing is stamped.
        if (bitmaps == null || bitmaps.isEmpty()) {
            return;
        }
        // The index advances even when the chosen entry is null.
        Bitmap stamp = bitmaps.get(stampIndex++ % bitmaps.size());
        if (stamp == null) {
            return;
        }
        // Fits the longer side to sizeBitmap and centres the stamp on the point: a 200x100 bitmap
        // at size 50 draws 50x25.
        float scale = (float) sizeBitmap / Math.max(stamp.getWidth(), stamp.getHeight());
        float halfW = stamp.getWidth() * scale / 2f;
        float halfH = stamp.getHeight() * scale / 2f;
        stampPaint.setAlpha(alpha);
        strokeCanvas.drawBitmap(stamp, null, new RectF(x - halfW, y - halfH, x + halfW, y + halfH), stampPaint);
    }

    /** The current path in the current mode: solid (round), marker (flat ends), light (glow and white core). */
    private void drawPath(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(mode == 3 ? Paint.Join.MITER : Paint.Join.ROUND);
        paint.setStrokeCap(mode == 3 ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidthSolid);
        paint.setColor(color);
        paint.setAlpha(alpha);
        // BlurMaskFilter rejects a radius of 0 or less, so a radius of 0 draws the glow without
        // blur.
        if (mode == 4 && blurRadiusLight > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blurRadiusLight, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawPath(path, paint);
        if (mode == 4) {
            paint.setMaskFilter(null);
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            // Light mode adds an unblurred white core a third as wide, for example 10 px inside a
            // 30 px glow.
            paint.setStrokeWidth(strokeWidthSolid / 3f);
            canvas.drawPath(path, paint);
        }
    }
}
