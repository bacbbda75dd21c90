/*
 * Lets the user trace a freehand outline over a bitmap, cuts out the enclosed region, then draws a
 * trail of fading copies that follows the finger. Touch points build up until the outline closes,
 * either by touching near the first point or by lifting the finger after enough points. applyCrop
 * masks the source with the polygon, crops it to the polygon's bounding box and notifies the
 * CropListener; after that, touches only move the trail. onDraw switches between the in-progress
 * curve and the copies with a dashed outline, and renderResult reuses it with the outline
 * suppressed. reset returns to tracing.
 */
package app.crop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.crop.util.PathStyles;

public class CropView extends View implements View.OnTouchListener {

    /** First point (x,y) on the screen at which the user has touched. */
    public Point firstPoint = null;

    /** Last point (x,y) on the screen at which the user has touched. */
    public Point lastPoint = null;

    /** Paint to draw the lines on screen. */
    public Paint pathPaint, outlinePaint;

    /** List of points which have been touched. */
    public List<Point> points;
    /**
     * Turned off once the outline closes and back on by reset, so further touches do not add
     * points.
     */
    public boolean acceptingTouches = true;
    public boolean hasFirstPoint = false;
    /**
     * Built in applyCrop with a proper moveTo and drawn as the dashed outline once the crop is
     * applied.
     */
    public Path closedPath;

    /** Source image to crop from. */
    public Bitmap sourceBitmap;
    /**
     * Switches both onDraw and onTouch into trail mode.
     */
    public boolean cropApplied = false;
    public Bitmap croppedBitmap;
    public Bitmap maskedBitmap;
    /**
     * The same object as bounds, so its left and top equal originX and originY.
     */
    public Rect cropRect;

    /**
     * The latest touch after cropping. The farthest copy in the trail is centred on it.
     */
    public float touchX;
    public float touchY;
    public Matrix matrix = new Matrix();
    public Paint imagePaint = new Paint();
    /**
     * The number of steps in the trail. It is used as a divisor in onDraw, so it must stay at
     * least 1.
     */
    public int imageCount = 5;
    public float originX;
    public float originY;
    public Rect bounds;
    /**
     * Set by renderResult so that onDraw returns before drawing the outline. Only reset clears it.
     */
    public boolean rendering = false;
    public boolean resultReady = false;
    public int strokeColor = PathStyles.strokeColor;
    public DashPathEffect dashEffect = PathStyles.dashEffect();

    public CropListener listener;

    public interface CropListener {
        void onCropComplete();
    }

    public void setImageCount(int num) {
        imageCount=num;
        invalidate();
    }

    /**
     * Creates the view for the given image and crop listener.
     *
     * @param context
     */
    public CropView(
            Context context, Bitmap bitmap, CropListener cropListener) {
        super(context);
        sourceBitmap = bitmap;
        listener = cropListener;
        initPaints();
    }

    /**
     * Sets up the paints, the list of points and the touch listener.
     */
    public final void initPaints() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        // pathPaint draws the dashed stroke while tracing. outlinePaint adds round joins and caps
        // for the closed outline.
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setPathEffect(dashEffect);
        pathPaint.setStrokeWidth(5);
        pathPaint.setColor(strokeColor);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setPathEffect(dashEffect);
        outlinePaint.setStrokeWidth(5);
        outlinePaint.setColor(strokeColor);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);

        points = new ArrayList<Point>();
        hasFirstPoint = false;
        setOnTouchListener(this);
    }

    /**
     * Reinitialize all variables like Paint to draw, list of points, etc.
     */
    public void reset() {
        // croppedBitmap and bounds are kept, but clearing cropApplied stops them from being drawn
        // or used by onTouch.
        points.clear();
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setPathEffect(dashEffect);
        pathPaint.setStrokeWidth(5);
        pathPaint.setColor(strokeColor);
        points = new ArrayList<Point>();
        hasFirstPoint = false;
        cropApplied = false;

        rendering = false;
        resultReady = false;
        closedPath = null;

        acceptingTouches = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Drawn at 0,0 so that view coordinates equal bitmap coordinates, which the fragment
        // relies on through its margins.
        if (sourceBitmap != null && !sourceBitmap.isRecycled())
            canvas.drawBitmap(sourceBitmap, 0, 0, null);

        Path path;
        Paint paint;
        if (cropApplied) {
            matrix.reset();
            matrix.setTranslate(originX, originY);

            canvas.drawBitmap(croppedBitmap, matrix, imagePaint);

            // Because originX is bounds.left, this is half the crop width. It is used to centre
            // the far copy on the touch.
            float halfCropWidth = (cropRect.right - originX) / 2;
            float halfCropHeight = (cropRect.bottom - originY) / 2;

            // Runs from imageCount down to 0, which gives imageCount+1 copies, with the most
            // transparent, farthest one drawn first.
            for (int i = imageCount; i >= 0; --i) {
                imagePaint.reset();
                matrix.reset();

                // The alpha rises as i falls. With imageCount 5: i=2 gives (100-40)*255/100 = 153,
                // i=0 gives 255, and i=5 gives 0, which becomes 25 so the far copy stays visible.
                int alpha = (100 - (i * 100 / imageCount)) * 255 / 100;
                if (alpha == 0) {
                    alpha = 25;
                }
                imagePaint.setAlpha(alpha);

                // Copies step evenly from the crop's own position (i=0) to a spot centred on the
                // touch (i=imageCount). With originX 100, a half width of 50, touchX 400 and 5
                // steps, x goes 100, 150, …, 350.
                float x = originX + ((touchX - halfCropWidth - originX) / imageCount) * i;
                float y = originY + ((touchY - halfCropHeight - originY) / imageCount) * i;
                matrix.setTranslate(x, y);

                canvas.drawBitmap(croppedBitmap, matrix, imagePaint);
            }

            // Stops here during renderResult so the outline is left out of the rendered result.
            if (rendering) {
                return;
            }

            path = closedPath;
            paint = outlinePaint;
        } else {
            // Draw quadratic curves through every other point instead of straight lines.
            boolean firstPoint = true;
            path = new Path();

            // Steps by two so that each pair of points forms a control point and an end point.
            // When the count is odd, the last point is joined with a straight line.
            for (int i = 0; i < points.size(); i += 2) {
                Point point = points.get(i);
                if (firstPoint) {
                    firstPoint = false;
                    path.moveTo(point.x, point.y);
                } else if (i < points.size() - 1) {
                    Point next = points.get(i + 1);
                    path.quadTo(point.x, point.y, next.x, next.y);
                } else {
                    lastPoint = points.get(i);
                    path.lineTo(point.x, point.y);
                }
            }
            paint = pathPaint;
        }

        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();

        // After cropping, touches only move the trail target and never add points.
        if (cropApplied) {
            touchX = event.getX();
            touchY = event.getY();
            invalidate();
            return true;
        }

        if (acceptingTouches) {
            // Set the start flag and starting point for shaping.
            if (hasFirstPoint && isNearPoint(firstPoint, point)) {
                points.add(firstPoint);
                acceptingTouches = false;
                applyCrop();
            } else {
                points.add(point);
            }

            if (!hasFirstPoint) {
                firstPoint = point;
                hasFirstPoint = true;
            }

        }
        invalidate();

        // When the finger lifts after more than twelve points and away from the start, the outline
        // is closed by joining back to the first point. A lift near the start has already closed
        // it in the block above.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastPoint = point;
            if (acceptingTouches && points.size() > 12) {
                if (!isNearPoint(firstPoint, lastPoint)) {
                    acceptingTouches = false;
                    points.add(firstPoint);
                    applyCrop();
                }
            }
        }

        return true;
    }

    public void applyCrop() {
        // A view-sized layer with the source's config, which receives the mask and then the masked
        // pixels.
        maskedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(maskedBitmap);

        Path path = new Path();
        if (closedPath == null) {
            closedPath = new Path();
        }
        closedPath.reset();
        boolean firstPoint = true;
        for (int i = 0; i < points.size(); ++i) {
            path.lineTo(points.get(i).x, points.get(i).y);

            if (firstPoint) {
                firstPoint = false;
                closedPath.moveTo(points.get(0).x, points.get(0).y);

            } else {
                closedPath.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Fills the polygon with an opaque default paint as a mask. SRC_IN then keeps source
        // pixels only where that mask was drawn.
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        Region region = new Region();
        // Clipping the region to the bitmap keeps the bounding box inside the bitmap, so the crop
        // below stays within range.
        region.setPath(path, new Region(0, 0, maskedBitmap.getWidth(), maskedBitmap.getHeight()));
        bounds = region.getBounds();

        originX = bounds.left;
        originY = bounds.top;

        cropRect = bounds;
        croppedBitmap = Bitmap.createBitmap(maskedBitmap, bounds.left, bounds.top, bounds.width(), bounds.height());

        cropApplied = true;
        resultReady = true;

        invalidate();
        if (listener != null) {
            listener.onCropComplete();
        }
    }

    /**
     * The inequalities are strict around ±3, so each axis may differ by at most 2. For a first
     * point at (100,100), (102,98) is near but (103,100) is not. Ten or more recorded points are
     * also required.
     */
    public final boolean isNearPoint(Point first, Point current) {
        int X = current.x;
        int Y = current.y;
        int minX = X - 3;
        int maxX = X + 3;
        int minY = Y - 3;
        int maxY = Y + 3;

        int x = first.x;
        int y = first.y;

        // Only counts as near once enough points have been drawn.
        if (minX < x && x < maxX && minY < y && y < maxY && points.size() >= 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null until applyCrop has run.
     */
    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    /**
     * Swaps the image drawn in trail mode, for example with the result from CutActivity, while
     * keeping the current origin.
     */
    public void setCroppedBitmap(Bitmap bitmap) {
        croppedBitmap = bitmap;
        invalidate();
    }

    public List<Point> getPointsList() {
        return points;
    }

    public ArrayList<Point> getListPoint() {
        return (ArrayList<Point>) points;
    }

    /**
     * bounds is set only by applyCrop, so these getters need a completed crop.
     */
    public int getBoundLeft() {
        return bounds.left;
    }

    public int getBoundTop() {
        return bounds.top;
    }

    public Path getPath() {
        return closedPath;
    }

    public boolean getResultReady() {
        return resultReady;
    }

    /**
     * Draws the view into a source-sized ARGB bitmap with rendering set, so the result holds the
     * source and the trail without the outline. The view also redraws on screen without it until
     * reset.
     */
    public Bitmap renderResult() {
        rendering = true;
        invalidate();

        Bitmap returnedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config
                .ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        draw(canvas);

        return returnedBitmap;
    }
}
