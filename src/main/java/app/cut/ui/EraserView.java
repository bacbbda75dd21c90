/*
 * Lets the user erase parts of a sticker bitmap and paint pixels of CutActivity.savedBitmap back
 * in, producing a composited crop bitmap. Touches are mapped through the inverse of
 * CutActivity.imageMatrix into bitmap coordinates and collected as Path strokes. Every onDraw
 * clears the working bitmaps, rebuilds cropBitmap from baseBitmap, replays the applied strokes of
 * both modes, then draws the result and hands it to the OnEraserChangeListener. Each mode keeps a
 * strokes list, a history whose length says how many strokes are applied, and paints matched by
 * index, so undo and redo only change history length. setOnEraserChange and setOnUndoStateListener
 * must be called before the first draw, because onDraw calls both listeners without null checks.
 */
package app.cut.ui;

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
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import art.luxury.activity.CutActivity;

import app.sticker.DrawConfig;
import app.util.BitmapRecycler;

import java.util.ArrayList;
import java.util.List;

public class EraserView extends View {
    public Paint bitmapPaint = new Paint();
    public Path currentEraseStroke = new Path();
    /**
     * baseBitmap is the image each frame starts from, and it is replaced by a snapshot of
     * cropBitmap when the mode changes. eraseLayerBitmap collects restored pixels before they are
     * drawn onto cropBitmap.
     */
    public Bitmap eraseLayerBitmap, baseBitmap, stickerBitmap;
    public final Canvas eraseLayerCanvas;
    public Canvas maskCanvas;
    public Paint eraserPaint;
    public Paint strokePaint;
    /**
     * Used only by getCenterX and getCenterY. pathRegion turns clipPath into a region limited to
     * clipRegion, which is the sticker's bounds.
     */
    public Region pathRegion;
    public Region clipRegion;
    public Path clipPath;
    public Bitmap cropBitmap;
    /**
     * Maps view touch coordinates back to bitmap coordinates. It is refreshed in onDraw so it
     * follows later changes to CutActivity.imageMatrix.
     */
    public Matrix inverseMatrix = new Matrix();
    /**
     * strokeWidth is the brush diameter in bitmap pixels. blurRadius works like hardness: 100 or
     * more gives a hard edge, and lower values soften it.
     */
    public float strokeWidth = 50f, blurRadius = 50f;
    /**
     * Brush centre in bitmap coordinates for the red cursor circle; 0 on either axis means no
     * cursor is drawn.
     */
    public float touchX, touchY;
    public OnEraserChangeListener eraseListener;
    public UndoStateListener undoStateListener;
    public UndoRedoListener undoClickListener;
    /**
     * eraseStrokes holds every finished erase stroke, including undone ones, and eraseHistory's
     * size is how many of them are applied. eraseStrokePaints matches eraseStrokes by index.
     */
    public List<Path> eraseStrokes = new ArrayList<>();
    public List<Path> eraseHistory = new ArrayList<>();
    public List<Paint> eraseStrokePaints = new ArrayList<>();
    /**
     * The restore lists follow the same scheme, but onDraw draws restoreHistory's own entries,
     * which are the same Path objects as the head of restoreStrokes.
     */
    public List<Path> restoreStrokes = new ArrayList<>();
    public List<Path> restoreHistory = new ArrayList<>();
    public List<Paint> restoreStrokePaints = new ArrayList<>();
    public boolean restoreMode = false;
    /**
     * The restore stroke in progress; it and currentEraseStroke are set to null when a gesture
     * ends.
     */
    public Path currentPath;
    public Paint xferPaint;

    public EraserView(Context context, DrawConfig drawConfig) {
        super(context);
        stickerBitmap = drawConfig.getSavedStickerBitmap();
        baseBitmap = Bitmap.createBitmap(drawConfig.getSavedStickerBitmap());
        pathRegion = new Region();
        clipRegion = new Region(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
        // Computed here as well, so touches map correctly even before the first onDraw refreshes
        // it.
        CutActivity.imageMatrix.invert(inverseMatrix);
        getCenterX();
        getCenterY();
        initUndoListener();
        eraseLayerBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        eraseLayerCanvas = new Canvas(eraseLayerBitmap);
        updateStrokePaint();
        initCropCanvas();
    }

    /**
     * Same setup as the other constructor, except that clipPath is set, so getCenterX and
     * getCenterY use the path's bounds instead of the bitmap's middle.
     */
    public EraserView(Context context, DrawConfig drawConfig, Path path) {
        super(context);
        this.clipPath = path;
        stickerBitmap = drawConfig.getSavedStickerBitmap();
        baseBitmap = Bitmap.createBitmap(drawConfig.getSavedStickerBitmap());
        pathRegion = new Region();
        clipRegion = new Region(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
        CutActivity.imageMatrix.invert(inverseMatrix);
        getCenterX();
        getCenterY();
        initUndoListener();
        eraseLayerBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        eraseLayerCanvas = new Canvas(eraseLayerBitmap);
        updateStrokePaint();
        initCropCanvas();
    }

    public static boolean isRestoreMode(EraserView eraserView) {
        return eraserView.restoreMode;
    }

    /**
     * Hands the erase layer and base bitmap to BitmapRecycler; cropBitmap is not included.
     */
    public void recycleBitmaps() {
        BitmapRecycler.recycle(eraseLayerBitmap);
        BitmapRecycler.recycle(baseBitmap);
    }

    /**
     * Redo is enabled only while history is shorter than strokes, and undo only while history is
     * non-empty; with no strokes both are off. For example, 3 strokes with 1 in history enables
     * both.
     */
    public final void updateUndoState(List<Path> strokes, List<Path> history, List<Paint> paints) {
        if (strokes.size() > 0) {
            if (history.size() < strokes.size()) {
                undoStateListener.setRedoEnabled(true);
            } else {
                undoStateListener.setRedoEnabled(false);
            }
            undoStateListener.setUndoEnabled(true);
        } else {
            undoStateListener.setUndoEnabled(false);
            undoStateListener.setRedoEnabled(false);
        }

        // Checked after the block above so that an empty history turns undo off even when strokes
        // remain, for example after every stroke has been undone.
        if (history.size() == 0) {
            undoStateListener.setUndoEnabled(false);
        }
    }

    /**
     * cropBitmap is ARGB_8888 so erased areas can hold transparency. The mask canvas draws into it
     * and starts with baseBitmap's pixels.
     */
    public final void initCropCanvas() {
        if (baseBitmap != null) {
            cropBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        maskCanvas = new Canvas();
        maskCanvas.setBitmap(cropBitmap);
        maskCanvas.setMatrix(null);
        maskCanvas.drawBitmap(baseBitmap, 0f, 0f, null);
    }

    public void updateEraserPaint() {
        eraserPaint = new Paint();
        // With alpha 0 and SRC_OUT, the result alpha is 0 wherever the stroke covers, so covered
        // pixels of cropBitmap turn transparent, partly so along antialiased or blurred edges.
        eraserPaint.setAlpha(0);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(strokeWidth);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // With width w and blurRadius b, b at 100 or more, or w at 0 or less, gives no blur, which
        // also avoids a zero BlurMaskFilter radius. Otherwise the radius is w*(100-b)*1.8/200, so
        // w 50 and b 50 give 22.5. At b 0 the formula gives 0.9w = 45, the same value the b <= 0
        // branch uses for negative b.
        if (blurRadius >= 100.0f || strokeWidth <= 0.0f) {
            eraserPaint.setMaskFilter(null);
        } else if (blurRadius <= 0f) {
            eraserPaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8f / 2f, BlurMaskFilter.Blur.NORMAL));
        } else {
            float radius = strokeWidth * (100.0f - blurRadius) * 1.8f / 200.0f;
            eraserPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * Builds the restore brush with the same width and blur rules as updateEraserPaint. Its opaque
     * black only marks coverage, because xferPaint (SRC_IN) then keeps savedBitmap pixels only
     * where the stroke was drawn.
     */
    public final void updateStrokePaint() {
        // brush
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.BLACK);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(strokeWidth);

        if (blurRadius >= 100.0f || strokeWidth <= 0.0f) {
            this.strokePaint.setMaskFilter(null);
        } else if (blurRadius <= 0f) {
            this.strokePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8f / 2f, BlurMaskFilter.Blur.NORMAL));
        } else {
            float radius = strokeWidth * (100.0f - blurRadius) * 1.8f / 200.0f;
            this.strokePaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }

        xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Clears the whole layer to transparent each frame, so restore strokes are replayed from
     * nothing.
     */
    public final void clearEraseLayer() {
        eraseLayerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        eraseLayerCanvas.setMatrix(null);
    }

    /**
     * Resets cropBitmap to baseBitmap each frame and strokes are reapplied on top, which lets undo
     * and redo work by changing list lengths alone.
     */
    public void redrawMaskCanvas() {
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.setMatrix(null);
        maskCanvas.drawBitmap(baseBitmap, 0f, 0f, null);
    }

    public final void initUndoListener() {
        undoClickListener = new UndoRedoListener() {
            @Override
            public void undo() {
                // Undo only shortens the active mode's history; the stroke stays in its strokes
                // list so redo can put it back.
                if (isRestoreMode(EraserView.this)) {
                    if (restoreHistory.size() > 0) {
                        restoreHistory.remove(restoreHistory.size() - 1);
                    }
                } else if (eraseHistory.size() > 0) {
                    eraseHistory.remove(eraseHistory.size() - 1);
                }
                invalidate();
            }

            @Override
            public void redo() {
                // Expects history to be shorter than strokes, the only case in which
                // updateUndoState enables redo. It re-applies the first unapplied stroke: with 3
                // strokes and 1 applied, it adds strokes[1].
                if (isRestoreMode(EraserView.this)) {
                    restoreHistory.add(restoreStrokes.get(restoreHistory.size()));
                } else {
                    eraseHistory.add(eraseStrokes.get(eraseHistory.size()));
                }

                invalidate();
            }
        };
    }

    public float getBlurRadius() {
        return this.blurRadius;
    }

    /**
     * Midpoint of clipPath's bounds after clipping to the sticker rectangle, or of the bitmap when
     * there is no path. The sum is halved as an int, so left 10 and right 31 give 20, and width
     * 101 gives 50.
     */
    public float getCenterX() {
        if (clipPath != null) {
            pathRegion.setPath(clipPath, clipRegion);
            Rect rect = pathRegion.getBounds();
            return (rect.right + rect.left) / 2;
        }
        return stickerBitmap.getWidth() / 2;
    }

    public float getCenterY() {
        if (clipPath != null) {
            pathRegion.setPath(clipPath, clipRegion);
            Rect rect = pathRegion.getBounds();
            return (rect.bottom + rect.top) / 2;
        }
        return stickerBitmap.getHeight() / 2;
    }

    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public UndoRedoListener getOnUndoClickListener() {
        return undoClickListener;
    }

    public float getSize() {
        return this.strokeWidth;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paints are rebuilt each frame so size and blur changes reach the stroke in progress;
        // finished strokes keep the Paint objects stored with them.
        updateEraserPaint();
        updateStrokePaint();
        // Drawing through imageMatrix shows the bitmap with the activity's zoom and pan while
        // strokes and cursor stay in bitmap coordinates. The inverse is refreshed for the next
        // touch.
        canvas.setMatrix(CutActivity.imageMatrix);
        CutActivity.imageMatrix.invert(inverseMatrix);

        this.clearEraseLayer();
        this.redrawMaskCanvas();

        // Each restore stroke is drawn onto the layer, and then savedBitmap is composited with
        // SRC_IN, so the layer keeps savedBitmap pixels only inside the strokes drawn so far.
        for (int i = 0; i < restoreHistory.size(); i++) {
            this.eraseLayerCanvas.setMatrix(null);
            this.eraseLayerCanvas.drawPath(restoreHistory.get(i), restoreStrokePaints.get(i));
            this.eraseLayerCanvas.drawBitmap(CutActivity.savedBitmap, 0f, 0f, xferPaint);
        }

        if (this.currentPath != null) {
            this.eraseLayerCanvas.setMatrix(null);
            this.eraseLayerCanvas.drawPath(currentPath, strokePaint);
            this.eraseLayerCanvas.drawBitmap(CutActivity.savedBitmap, 0f, 0f, xferPaint);
        }

        // eraseHistory là phần đầu của eraseStrokes (các nét chưa bị undo)
        for (int i = 0; i < eraseHistory.size(); i++) {
            this.maskCanvas.setMatrix(null);
            this.maskCanvas.drawPath(eraseStrokes.get(i), eraseStrokePaints.get(i));
        }

        // Drawn after the finished strokes so the live stroke shows while dragging.
        if (currentEraseStroke != null) {
            maskCanvas.setMatrix(null);
            maskCanvas.drawPath(currentEraseStroke, eraserPaint);
        }

        // Refreshes the undo and redo buttons from whichever mode is active. Because this runs
        // every frame, it follows undo, redo and new strokes.
        if (isRestoreMode(this)) {
            updateUndoState(restoreStrokes, restoreHistory, restoreStrokePaints);
        } else {
            updateUndoState(eraseStrokes, eraseHistory, eraseStrokePaints);
        }

        // The restored pixels are laid over the erased image, and the finished cropBitmap then
        // goes to the screen and to the listener.
        maskCanvas.drawBitmap(eraseLayerBitmap, 0f, 0f, null);
        canvas.drawBitmap(cropBitmap, 0, 0, bitmapPaint);

        eraseListener.onEraserChanged(cropBitmap);

        // A touch that maps to exactly 0 on either axis counts as no touch, so no cursor is shown
        // there.
        if (touchX != 0f && touchY != 0f) {
            Paint circlePaint = new Paint();
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(Color.RED);
            circlePaint.setStrokeWidth(5f);
            canvas.drawCircle(touchX, touchY, strokeWidth / 2f, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Bỏ các nét đã undo trước khi bắt đầu nét mới
        if (eraseHistory.size() < eraseStrokes.size()) {
            eraseStrokes.clear();

            for (Path path : eraseHistory) {
                eraseStrokes.add(path);
            }

            // The paints list is replaced with a trimmed copy so it stays the same length as
            // eraseStrokes; for example, 4 strokes with 2 applied leave 2 strokes and 2 paints.
            List<Paint> newPaints = new ArrayList();

            for (int i = 0; i < eraseHistory.size(); i++) {
                newPaints.add(eraseStrokePaints.get(i));
            }

            eraseStrokePaints.clear();
            eraseStrokePaints = newPaints;
        }

        // Maps the view point through the inverse display matrix, so strokes line up with bitmap
        // pixels at any zoom.
        float[] point = new float[]{x, y};
        inverseMatrix.mapPoints(point);
        touchX = point[0];
        touchY = point[1];

        if (isRestoreMode(this)) {
            // Applies the same trim to restore strokes, so a new stroke after an undo discards the
            // undone ones and leaves nothing to redo.
            if (restoreHistory.size() < restoreStrokes.size()) {
                restoreStrokes.clear();

                for (Path path : restoreHistory) {
                    restoreStrokes.add(path);
                }

                List<Paint> newPaints = new ArrayList();

                for (int i = 0; i < restoreHistory.size(); i++) {
                    newPaints.add(restoreStrokePaints.get(i));
                }

                restoreStrokePaints.clear();
                restoreStrokePaints = newPaints;
            }

        } else if (eraseHistory.size() < eraseStrokes.size()) {
            eraseStrokes.clear();

            for (Path path : eraseHistory) {
                eraseStrokes.add(path);
            }

            List<Paint> newPaints = new ArrayList();

            for (int i = 0; i < eraseHistory.size(); i++) {
                newPaints.add(eraseStrokePaints.get(i));
            }

            eraseStrokePaints.clear();
            eraseStrokePaints = newPaints;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isRestoreMode(this)) {
                    currentPath = new Path();
                    currentPath.moveTo(touchX, touchY);
                } else {
                    currentEraseStroke = new Path();
                    currentEraseStroke.moveTo(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRestoreMode(this)) {
                    currentPath.lineTo(touchX, touchY);
                } else {
                    currentEraseStroke.lineTo(touchX, touchY);
                }
                break;
            // The same Path and the current Paint object go into strokes, history and paints.
            // Since onDraw creates new Paint objects, the stored one keeps this stroke's width and
            // blur.
            case MotionEvent.ACTION_UP:
                if (isRestoreMode(this)) {
                    this.restoreStrokes.add(this.currentPath);
                    this.restoreHistory.add(this.currentPath);
                    this.restoreStrokePaints.add(strokePaint);
                } else {
                    this.eraseStrokes.add(this.currentEraseStroke);
                    this.eraseHistory.add(this.currentEraseStroke);
                    this.eraseStrokePaints.add(eraserPaint);
                }

                this.currentEraseStroke = null;
                this.currentPath = null;
                // Zeroing the point hides the cursor circle in onDraw.
                touchX = 0f;
                touchY = 0f;
                break;
            // Other actions, such as cancel, are not consumed and trigger no redraw.
            default:
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Takes effect on the next onDraw, which rebuilds both paints; finished strokes are
     * unaffected.
     */
    public void setBlurRadius(float newBlur) {
        this.blurRadius = newBlur;
        this.invalidate();
    }

    /**
     * The listener is called from every draw, so the view is invalidated at once to deliver the
     * current bitmap.
     */
    public void setOnEraserChange(OnEraserChangeListener eraserListener) {
        this.eraseListener = eraserListener;
        this.invalidate();
    }

    /**
     * A null listener is ignored. A new listener starts with both buttons off until the next
     * onDraw recomputes them.
     */
    public void setOnUndoStateListener(UndoStateListener undoListener) {
        if (undoListener != null) {
            this.undoStateListener = undoListener;
            this.undoStateListener.setUndoEnabled(false);
            this.undoStateListener.setRedoEnabled(false);
        }
    }

    /**
     * Only affects later getCenterX and getCenterY calls; drawing does not use clipPath.
     */
    public void setPath(Path newClipPath) {
        this.clipPath = newClipPath;
    }

    /**
     * Switching mode bakes the current cropBitmap into baseBitmap and clears the stroke lists of
     * the mode not selected, so those edits can no longer be undone.
     */
    public void setRestore(boolean shouldRestore) {
        restoreMode = shouldRestore;

        if (shouldRestore) {
            baseBitmap = Bitmap.createScaledBitmap(cropBitmap, cropBitmap.getWidth(), cropBitmap.getHeight(), false);
            eraseStrokes.clear();
            eraseHistory.clear();
            eraseStrokePaints.clear();
        } else {
            baseBitmap = Bitmap.createScaledBitmap(cropBitmap, cropBitmap.getWidth(), cropBitmap.getHeight(), false);
            restoreStrokes.clear();
            restoreHistory.clear();
            restoreStrokePaints.clear();
        }

        invalidate();
    }

    /**
     * Like setBlurRadius, this reaches the brush through the paints rebuilt in onDraw.
     */
    public void setStrokeWidth(float newSize) {
        strokeWidth = newSize;
        invalidate();
    }

    /**
     * Receives cropBitmap after each redraw; the same bitmap object is passed every time.
     */
    public interface OnEraserChangeListener {
        void onEraserChanged(Bitmap bitmap);
    }
}
