package app.fensazo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.core.util.BitmapUtils;
import app.cut.ui.UndoRedoListener;
import app.cut.ui.UndoStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Brush mask editor: a top layer drawn over a bottom image where the mask is set (mode 1) or
 * where it is not (mode 2, the toggle). The mask starts full, erase strokes clear it and restore
 * strokes set it again, so erasing shows the bottom image.
 * Blur: the sharp source over its blurred copy (erasing paints blur). Colour splash: a grey copy
 * over the colour source (erasing paints colour). With a layer bitmap: the layer over the source.
 */
public class BlurEditorView extends View {
    /**
     * mask, liveMask and result are built at the source's size; top and bottom are drawn at the
     * origin without scaling.
     */
    public Bitmap source, top, bottom, mask, liveMask, result;
    public Canvas maskCanvas, liveCanvas, resultCanvas;
    public Matrix drawMatrix = new Matrix(), inverse = new Matrix();
    public boolean blurMode, restore, drawing = true;
    /**
     * Starts in mode 1, where the top layer shows wherever the mask is set.
     */
    public int mode = 1;
    /**
     * blurRadius holds the brush hardness from 0 to 100 (see setBlurRadius), not a blur in pixels.
     */
    public float strokeWidth = 50f, blurRadius = 50f;
    public List<Path> strokes = new ArrayList<>();
    public List<Paint> strokePaints = new ArrayList<>();
    // strokes before this index are applied; the rest were undone and wait for redo
    public int historySize;
    public Path currentPath;
    public Paint currentPaint;
    public UndoStateListener undoStateListener;
    public UndoRedoListener undoClick;
    public ScaleGestureDetector scaleDetector;
    public float lastX, lastY;

    public BlurEditorView(Context context, Bitmap source, boolean blur) {
        super(context);
        this.source = source;
        blurMode = blur;
        if (blur) {
            top = source;
            // the blur tab opens at 10 without reporting it
            bottom = BitmapUtils.blur(source, 10);
        } else {
            bottom = source;
            top = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrix grey = new ColorMatrix();
            // Saturation 0 turns the copy grey.
            grey.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(grey));
            new Canvas(top).drawBitmap(source, 0, 0, paint);
        }
        init();
    }

    public BlurEditorView(Context context, Bitmap source, Bitmap layer) {
        super(context);
        this.source = source;
        bottom = source;
        top = layer;
        init();
    }

    public final void init() {
        int w = source.getWidth(), h = source.getHeight();
        mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Opaque black is a full mask; cleared areas are transparent.
        mask.eraseColor(Color.BLACK);
        maskCanvas = new Canvas(mask);
        liveMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        liveCanvas = new Canvas(liveMask);
        result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(result);
        // Undo and redo only move historySize. Undone strokes are kept until a new stroke drops
        // them.
        undoClick = new UndoRedoListener() {
            @Override
            public void redo() {
                if (historySize < strokes.size()) {
                    historySize++;
                    rebuildMask();
                }
            }

            @Override
            public void undo() {
                if (historySize > 0) {
                    historySize--;
                    rebuildMask();
                }
            }
        };
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the pinch focus so the point between the fingers stays in place.
                drawMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                matrixChanged();
                return true;
            }
        });
        compose();
    }

    /** Draws the applied strokes again from a full mask (after undo or redo). */
    public final void rebuildMask() {
        // Rebuilt from a full mask each time, so the cost grows with the number of applied
        // strokes.
        mask.eraseColor(Color.BLACK);
        for (int i = 0; i < historySize; i++) {
            maskCanvas.drawPath(strokes.get(i), strokePaints.get(i));
        }
        compose();
        updateUndoState();
    }

    /** result = bottom, with top over it where the mask (and the stroke being drawn) lets it show. */
    public final void compose() {
        Bitmap shown = mask;
        if (currentPath != null) {
            // The live stroke goes onto a copy, so the real mask changes only on ACTION_UP. An
            // erase stroke's DST_OUT clears the copy there.
            liveMask.eraseColor(Color.TRANSPARENT);
            liveCanvas.drawBitmap(mask, 0, 0, null);
            liveCanvas.drawPath(currentPath, currentPaint);
            shown = liveMask;
        }
        Paint maskPaint = new Paint();
        // DST_IN keeps the top layer where the mask is opaque; DST_OUT keeps it where the mask is
        // clear.
        maskPaint.setXfermode(new PorterDuffXfermode(mode == 1 ? PorterDuff.Mode.DST_IN : PorterDuff.Mode.DST_OUT));
        result.eraseColor(Color.TRANSPARENT);
        resultCanvas.drawBitmap(bottom, 0, 0, null);
        // The separate layer makes the mask cut only the top layer, leaving the bottom drawn
        // beneath intact.
        resultCanvas.saveLayer(null, null);
        resultCanvas.drawBitmap(top, 0, 0, null);
        resultCanvas.drawBitmap(shown, 0, 0, maskPaint);
        resultCanvas.restore();
        invalidate();
    }

    public final void updateUndoState() {
        // setOnUndoStateListener must be called before the first stroke, undo or redo.
        undoStateListener.setUndoEnabled(historySize > 0);
        undoStateListener.setRedoEnabled(historySize < strokes.size());
    }

    /** A brush of the current width; hardness below 100 softens its edge, as in EraserView. */
    public final Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // For example, width 50 and hardness 50 give 50 * 50 * 1.8 / 200 = 22.5 px of edge blur. A
        // hardness of 100 or more gives a hard edge. Width 0 is skipped because BlurMaskFilter
        // needs a radius above 0.
        if (blurRadius < 100f && strokeWidth > 0f) {
            paint.setMaskFilter(new BlurMaskFilter(strokeWidth * (100f - Math.max(0f, blurRadius)) * 1.8f / 200f, BlurMaskFilter.Blur.NORMAL));
        }
        // A restore stroke paints black over the mask and sets it again; an erase stroke clears
        // it.
        if (!restore) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(result, drawMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawing) {
            // zoom state: pinch to scale, one finger to move
            scaleDetector.onTouchEvent(event);
            // One-finger moves pan only while no pinch is running. The last point is updated on
            // every event so a pan does not jump.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                drawMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                matrixChanged();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        float[] point = new float[]{event.getX(), event.getY()};
        // Maps the touch from view to source coordinates; matrixChanged keeps the inverse current.
        inverse.mapPoints(point);
        // The action is not masked, so second-finger events fall to default and are not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(point[0], point[1]);
                currentPaint = createStrokePaint();
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                currentPath.lineTo(point[0], point[1]);
                // a new stroke drops the undone ones
                while (strokes.size() > historySize) {
                    strokes.remove(strokes.size() - 1);
                    strokePaints.remove(strokePaints.size() - 1);
                }
                strokes.add(currentPath);
                strokePaints.add(currentPaint);
                historySize++;
                // Drawn straight onto the mask, so no rebuild is needed.
                maskCanvas.drawPath(currentPath, currentPaint);
                currentPath = null;
                updateUndoState();
                break;
            default:
                return false;
        }
        // Composed after every handled event so the live stroke shows as it is drawn.
        compose();
        return true;
    }

    public final void matrixChanged() {
        drawMatrix.invert(inverse);
        invalidate();
    }

    public void setOnUndoStateListener(UndoStateListener listener) {
        undoStateListener = listener;
        // Both buttons start disabled, whatever history already exists.
        listener.setUndoEnabled(false);
        listener.setRedoEnabled(false);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setBlurRadius(int hardness) {
        blurRadius = hardness;
    }

    public UndoRedoListener getOnUndoClick() {
        return undoClick;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    /** true: touches draw; false: touches zoom and move the picture. */
    public void setStateZoom(boolean drawing) {
        this.drawing = drawing;
    }

    /** Blur mode: the blurred copy under the source gets this radius in pixels. */
    public void setBlurBitmap(int amount) {
        if (blurMode) {
            // Replaces the blurred copy with a new one; outside blur mode this does nothing.
            bottom = BitmapUtils.blur(source, amount);
            compose();
        }
    }

    public void setScale(float scale) {
        // Sets the scale and drops any translation.
        drawMatrix.setScale(scale, scale);
        matrixChanged();
    }

    public void setTranslate(float dx) {
        drawMatrix.postTranslate(dx, 0);
        matrixChanged();
    }

    /** Places the picture unscaled, dy down from the top. */
    public void setCavasMatrix(float dy) {
        // Resets the scale to 1.
        drawMatrix.setTranslate(0, dy);
        matrixChanged();
    }

    /** Where the top layer shows (opaque) in source coordinates. */
    public Bitmap getMaskBitmap() {
        if (mode == 1) {
            // A mutable copy, so changes to it do not reach the mask.
            return mask.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Opaque black minus the mask: set where the mask is clear.
        Bitmap inverted = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        inverted.eraseColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        new Canvas(inverted).drawBitmap(mask, 0, 0, paint);
        return inverted;
    }

    /** The composed picture at source size. */
    public Bitmap getOriginalBitmap() {
        // An immutable copy, so later strokes do not change it.
        return result.copy(Bitmap.Config.ARGB_8888, false);
    }

    public int getMode() {
        return mode;
    }

    /** 1: the top layer shows where the mask is set; 2: where it is not (the mask inverted). */
    public void setMode(int mode) {
        this.mode = mode;
        compose();
    }

    /**
     * Recycles only the three bitmaps init created. The view must not compose or draw afterwards.
     */
    public void release() {
        mask.recycle();
        liveMask.recycle();
        result.recycle();
    }
}
