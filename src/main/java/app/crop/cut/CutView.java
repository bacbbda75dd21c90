/*
 * Lets the user trace a freehand outline over an image and keeps only the pixels inside it. The
 * display transform is the static CutActivity.imageMatrix, and inverseMatrix maps touches back
 * into bitmap coordinates. A press starts a path, moves extend it, and a release commits it if the
 * finger travelled more than 20 px. commitCut fills the path into a new mask, keeps the source
 * only inside it, and hands the result to the CutActivity, so the context must be one. In
 * translate mode, dragging pans the shared matrix and pinching scales it about the centre of the
 * path.
 */
package app.crop.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import art.luxury.activity.CutActivity;

import app.util.BitmapRecycler;
import app.crop.util.PathStyles;

public class CutView extends View implements View.OnTouchListener {

    public Context context;
    public ScaleGestureDetector scaleDetector;
    /*
     * Cut
     * */
    public Bitmap sourceBitmap, resultBitmap;
    /**
     * Draws into the bitmap created by initResultBitmap. Once a commit replaces resultBitmap, this
     * canvas no longer targets the bitmap that is shown.
     */
    public Canvas cropCanvas;
    public Path cutPath;
    public Paint strokePaint;


    /**
     * Set false on ACTION_DOWN and true again on ACTION_UP.
     */
    public boolean startPending = true;
    /**
     * Rebuilt on each centre query to clip the path region to the bounds of resultBitmap.
     */
    public Region clipRegion;
    public Region boundsRegion;
    /**
     * While true, touches are consumed and ignored, and commitCut passes its result to
     * setWorkingBitmap instead of onImageReady.
     */
    public boolean blurState = false;
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    /**
     * The inverse of imageMatrix. It is refreshed in the constructor, in every onDraw and after
     * each pinch step.
     */
    public Matrix inverseMatrix = new Matrix();

    /*
     * Translate
     * */

    public float[] center = {0, 0};
    /**
     * The previous pointer position in translate mode, used to turn each move into a pan delta.
     */
    public PointF lastTouch = new PointF();
    public float scaleFactor;
    /**
     * Set while a pinch is under way so single-finger panning pauses; it is cleared on ACTION_UP.
     */
    public boolean scaling = false;
    public boolean translateMode = false;
    /**
     * A scratch array that getScale fills with the nine matrix values.
     */
    public float[] matrixValues = new float[9];

    /**
     * Kept in raw screen coordinates, so the 20 px move threshold does not depend on zoom.
     */
    public float downX = 0, downY = 0;
    public boolean moved = false;

    /**
     * Create with the source bitmap and an initial result bitmap,
     * also initiates the scale gesture detector
     */
    public CutView(Context context, Bitmap src) {
        // CutActivity.imageMatrix must already exist, because it is inverted at the end of the
        // constructor.
        super(context);
        this.context = context;
        this.sourceBitmap = src;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        boundsRegion = new Region();
        setOnTouchListener(this);
        initResultBitmap();
        cutPath = new Path();
        CutActivity.imageMatrix.invert(inverseMatrix);
    }

    /**
     * The Euclidean distance between two points. For example, (3,4) and (0,0) give 5.
     */
    public final double distance(float point1X, float point1Y, float point2X, float point2Y) {

        float xDifference = point1X - point2X;
        float yDifference = point1Y - point2Y;
        double distanceSquared = (xDifference * xDifference) + (yDifference * yDifference);

        double distance = Math.sqrt(distanceSquared);

        // a zero distance is reported as 0.1
        if (distance == 0) {
            distance = 0.1;
        }

        return distance;
    }

    public void recycleBitmaps() {
        BitmapRecycler.recycle(maskBitmap);
        BitmapRecycler.recycle(resultBitmap);

    }

    /**
     * First rebuilds the mask from cutPath, so cutPath must be set through setPath, since
     * ACTION_UP leaves it null. It then strokes the path with an alpha-0 DST_IN paint, which
     * erases mask pixels along the outline with a soft edge shaped by the blur. Sizes below 20 use
     * width 22 and blur radius 10. Otherwise the width is size and the radius is size/2 in integer
     * division, so 41 gives 20.
     */
    public void applyStroke(int size) {
        commitCut();

        strokePaint = new Paint();
        strokePaint.setAlpha(0);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(size < 20 ? 22 : size);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        if (size < 20) {
            strokePaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

        } else {
            strokePaint.setMaskFilter(new BlurMaskFilter(size / 2, BlurMaskFilter.Blur.NORMAL));

        }


        maskCanvas.drawPath(cutPath, strokePaint);
        invalidate();
    }

    /**
     * Returns the horizontal middle of the path bounds, clipped to the bitmap, in bitmap
     * coordinates. Integer division truncates, so left 100 and right 301 give 200. With no path,
     * it returns half the bitmap width.
     */
    public float getCenterX() {
        if (cutPath != null) {
            clipRegion = new Region(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
            boundsRegion.setPath(cutPath, clipRegion);
            return (boundsRegion.getBounds().right + boundsRegion.getBounds().left) / 2;
        }
        return resultBitmap.getWidth() / 2;
    }

    public float getCenterY() {
        if (cutPath != null) {
            clipRegion = new Region(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
            boundsRegion.setPath(cutPath, clipRegion);
            return (boundsRegion.getBounds().bottom + boundsRegion.getBounds().top) / 2;
        }
        return resultBitmap.getHeight() / 2;
    }

    public Path getPath() {
        return cutPath;
    }

    /**
     * Reads the x-axis scale from matrix entries 0 and 3, so rotation does not change it. A plain
     * 2x scale gives sqrt(4 + 0) = 2.
     */
    public float getScale() {
        CutActivity.imageMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[0] * matrixValues[0] + matrixValues[3] * matrixValues[3]);
    }

    /*
     * this init stroke paint for cut path outer stroke
     * */
    public final void initStrokePaint() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(PathStyles.createPathEffect());
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(PathStyles.pathColor);
    }

    /*
     * this init result image bitmap without cut path
     * * */
    public final void initResultBitmap() {
        // Makes a same-size, same-config copy of the source that stays uncut until a commit
        // replaces it.
        resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        cropCanvas = new Canvas(resultBitmap);
        cropCanvas.drawBitmap(sourceBitmap, 0, 0, null);
    }

    /**
     * Both branches build a new mask bitmap the size of the source. The path is filled with the
     * default opaque paint, then the source is drawn with SRC_IN, so source pixels survive only
     * where the path was filled. The filled path is implicitly closed between its last and first
     * points.
     */
    public final void commitCut() {

        // This branch reports through setWorkingBitmap and does not invalidate. The other branch
        // reports the image and the path, then redraws.
        if (blurState) {
            maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

            maskCanvas = new Canvas(maskBitmap);
            Paint paint = new Paint();
            maskCanvas.drawPath(cutPath, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            maskCanvas.drawBitmap(sourceBitmap, 0, 0, paint);
            resultBitmap = maskBitmap;
            ((CutActivity) context).setWorkingBitmap(resultBitmap);
        } else {
            maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

            maskCanvas = new Canvas(maskBitmap);
            Paint paint = new Paint();
            maskCanvas.drawPath(cutPath, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            maskCanvas.drawBitmap(sourceBitmap, 0, 0, paint);

            ((CutActivity) context).onImageReady(maskBitmap);
            ((CutActivity) context).setCutPath(cutPath);

            resultBitmap = maskBitmap;

            invalidate();

        }


    }

    /*
     * this reset the canvas cut area with Clear
     * */
    public final void resetSourceCanvas() {
        // Cleared before redrawing so the first result bitmap shows the source unchanged.
        cropCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //CLEAR input
        cropCanvas.drawBitmap(sourceBitmap, 0, 0, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // resetSourceCanvas only repaints the bitmap behind cropCanvas, and resultBitmap is then
        // drawn through the shared display matrix.
        super.onDraw(canvas);

        // draw the source image on the canvas
        resetSourceCanvas();

        canvas.setMatrix(CutActivity.imageMatrix);
        // Panning changes imageMatrix without inverting it, so the inverse is refreshed here after
        // the invalidate the pan triggers. The next touch is then mapped with the current
        // transform.
        CutActivity.imageMatrix.invert(inverseMatrix);

        // draw the selected image as cropped piece
        canvas.drawBitmap(resultBitmap, 0, 0, null);

        // draw touch input as selection path
        if (cutPath != null) {
            initStrokePaint();
            // The outline is drawn onto the screen canvas over the shown bitmap, so it shows over a
            // cut result too and never marks a bitmap.
            canvas.drawPath(cutPath, strokePaint);
        }
    }

    /**
     * Used to track input from touch
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.i("ada", "onTouch: " + event.getX() + " | " + event.getY());
        if (blurState) return true;
        float x = event.getX();
        float y = event.getY();
        if (translateMode) {
            // Every event is fed to the detector, including presses, so it can track pointers for
            // pinch detection.
            scaleDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.set(x, y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!scaling) {
                        // Pans by the pointer delta. For example, a move from (100,200) to
                        // (110,195) translates by (10,-5).
                        CutActivity.imageMatrix.postTranslate(x - lastTouch.x, y - lastTouch.y);
                        lastTouch.set(x, y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    scaling = false;
                    break;
            }
        } else {
            // Converts the screen point to bitmap coordinates. Under a plain 2x zoom, screen
            // (200,100) maps to (100,50).
            float[] points = new float[]{event.getX(), event.getY()};
            inverseMatrix.mapPoints(points);

            float eventX = points[0];
            float eventY = points[1];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // initializes the input path
                    downX = event.getX();
                    downY = event.getY();

                    // Each press starts a fresh path at the pressed point; the else branch runs
                    // only if an earlier gesture never reached ACTION_UP.
                    cutPath = new Path();
                    moved = false;

                    if (startPending) {
                        cutPath.moveTo(eventX, eventY);
                        startPending = false;
                    } else {
                        cutPath.moveTo(eventX, eventY);

                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    cutPath.lineTo(eventX, eventY);

                    // For example, a press at (0,0) and a move to (12,16) is exactly 20 and does
                    // not count, while (15,16) is about 21.9 and does.
                    if (distance(event.getX(), event.getY(), downX, downY) > 20) {
                        moved = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    cutPath.lineTo(eventX, eventY);
                    startPending = true;
                    // Taps and drags that never left the 20 px radius are discarded without a cut.
                    if (moved) {
                        commitCut();
                    }
                    // Clearing the path makes onDraw skip the outline and makes the centre queries
                    // fall back to the bitmap centre.
                    cutPath = null;
                    break;

                // Other actions, such as pointer or cancel events, return false without a redraw.
                default:
                    return false;
            }

        }

        // forces canvas to be redrawn
        invalidate();

        return true;
    }

    /**
     * Replaces only the bitmap that is shown; sourceBitmap, which commits cut from, stays the
     * same.
     */
    public void setBitmap(Bitmap bitmap) {
        resultBitmap = bitmap;
        invalidate();
    }

    public void setPath(Path path) {
        cutPath = path;
    }

    /**
     * Scales the shared matrix by percent about the screen position of the path centre, so 0.5
     * halves the display size. The inverse is refreshed by the onDraw that the invalidate
     * triggers.
     */
    public void setScaleFit(float percent) {
        center[0] = getCenterX();
        center[1] = getCenterY();

        CutActivity.imageMatrix.mapPoints(center, center);
        CutActivity.imageMatrix.postScale(percent, percent, center[0], center[1]);

        invalidate();
    }


    /**
     * Later commits, and the repaint of cropCanvas in each onDraw, use the new bitmap.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        invalidate();
    }

    public void setStateBlur(boolean state) {
        this.blurState = state;

    }

    public void setTranslate(boolean translate) {
        translateMode = translate;
        invalidate();
    }

    /**
     * Pinch zoom for translate mode; it adjusts the shared imageMatrix directly.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaling = true;
            scaleFactor = detector.getScaleFactor();

            center[0] = getCenterX();
            center[1] = getCenterY();

            // The centre is computed in bitmap coordinates and mapped to screen coordinates,
            // because postScale takes its pivot in the matrix's output space.
            CutActivity.imageMatrix.mapPoints(center, center);

            scaleFactor = detector.getScaleFactor();
            // Below a scale of 0.2, further shrinking is ignored while growing is still allowed.
            // For example, at scale 0.19 a factor of 0.9 becomes 1.
            if (getScale() < .2f && scaleFactor < 1) {
                scaleFactor = 1;
            }


            CutActivity.imageMatrix.postScale(scaleFactor, scaleFactor, center[0], center[1]);
            CutActivity.imageMatrix.invert(inverseMatrix);

            invalidate();
            return true;
        }
    }


}
