/*
 * Composites three layers into one picture: a shrunken copy of the background stretched over the
 * whole cutout area, the foreground cropped into the cover rectangle, and the cutout drawn last on
 * top. updateBlur derives blurredBackground from background and blur, so every setter that changes
 * either of them calls it before invalidating, and release recycles that derived copy. onDraw maps
 * the composite through the matrix into the view, while getBitmap renders it unmapped at the
 * cutout's size. cutout must be non-null before any drawing, and the foreground appears only once
 * setCoorOfRecthCover has supplied its rectangle.
 */
package photo.editor.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picture-in-picture composite: the background photo blurred over the whole container, the
 * foreground photo inside the white rectangle of the cover mask, and the container cutout on top.
 * Container and mask share one coordinate space, which the matrix maps into the view.
 */
public class StickerView extends View {

    /**
     * Called once for every touch event the view receives, moves included, not once per gesture.
     */
    public interface StickerTouchListener {
        void onTouched();
    }

    public Bitmap foreground;
    public Bitmap background;
    public Bitmap cutout;
    public Bitmap cover;
    /**
     * Either a scaled-down copy owned by this view, or the background itself when no blur applies.
     */
    public Bitmap blurredBackground;
    /**
     * The shrink factor is 1 + blur / 4, so the default 50 divides each side by 13.5.
     */
    public int blur = 50;
    /**
     * Stored by reference, so later changes to the passed matrix show up on the next redraw.
     */
    public Matrix matrix = new Matrix();
    public RectF coverRect;
    public StickerTouchListener touchListener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerView(Context context, Bitmap foreground, Bitmap background, Bitmap cutout, Bitmap cover) {
        super(context);
        this.foreground = foreground;
        this.background = background;
        this.cutout = cutout;
        this.cover = cover;
        updateBlur();
    }

    /**
     * Overloads View.setOnTouchListener with a different parameter type, so the platform listener
     * is left untouched.
     */
    public void setOnTouchListener(StickerTouchListener listener) {
        this.touchListener = listener;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    /** {left, top, right, bottom} of the white rectangle, in mask pixels. */
    public void setCoorOfRecthCover(float[] coordinates) {
        // Needs at least four values; any later entries are ignored.
        this.coverRect = new RectF(coordinates[0], coordinates[1], coordinates[2], coordinates[3]);
        invalidate();
    }

    /** 0 (sharp) to 100. */
    public void setBlur(int blur) {
        this.blur = blur;
        updateBlur();
        invalidate();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.foreground = bitmap;
        this.background = bitmap;
        updateBlur();
        invalidate();
    }

    /**
     * The blur depends only on the background, so no new blurred copy is made here.
     */
    public void setForeground(Bitmap bitmap) {
        this.foreground = bitmap;
        invalidate();
    }

    public void setBackground(Bitmap bitmap) {
        this.background = bitmap;
        updateBlur();
        invalidate();
    }

    public Bitmap getForegroundBitmap() {
        return foreground;
    }

    public Bitmap getBackgroundBitmap() {
        return background;
    }

    /** The composite at the container's own size. */
    public Bitmap getBitmap() {
        // Drawn without the matrix, so the result is in container coordinates, and the caller gets
        // a new bitmap.
        Bitmap result = Bitmap.createBitmap(cutout.getWidth(), cutout.getHeight(), Bitmap.Config.ARGB_8888);
        drawComposite(new Canvas(result));
        return result;
    }

    public void release() {
        // The background itself is skipped because it stands in as blurredBackground when blur is
        // zero or less, and recycling it would break the caller's photo.
        if (blurredBackground != null && blurredBackground != background) {
            blurredBackground.recycle();
        }
        blurredBackground = null;
    }

    /** Blurs by shrinking the photo (more blur, smaller copy) and drawing it back up filtered. */
    public void updateBlur() {
        release();
        if (background == null || blur <= 0) {
            blurredBackground = background;
            return;
        }
        // Example: a 1000 x 800 background at blur 50 gives factor 13.5 and a 74 x 59 copy, which
        // drawCentreCrop later stretches back with bitmap filtering, smearing detail; blur 100
        // gives factor 26. Math.max keeps each side at least 1 pixel for tiny photos.
        float factor = 1.0f + blur / 4.0f;
        int width = Math.max(1, Math.round(background.getWidth() / factor));
        int height = Math.max(1, Math.round(background.getHeight() / factor));
        blurredBackground = Bitmap.createScaledBitmap(background, width, height, true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Saving and restoring keeps the matrix from applying to anything drawn after this view.
        int count = canvas.save();
        canvas.concat(matrix);
        drawComposite(canvas);
        canvas.restoreToCount(count);
    }

    public void drawComposite(Canvas canvas) {
        if (blurredBackground != null) {
            // The blurred copy is sized to the whole cutout, not the cover, so it fills every area
            // the cutout's transparent parts reveal.
            drawCentreCrop(canvas, blurredBackground, new RectF(0, 0, cutout.getWidth(), cutout.getHeight()));
        }
        if (foreground != null && coverRect != null) {
            drawCentreCrop(canvas, foreground, coverRect);
        }
        // Drawn last so the cutout frames and overlaps both photos.
        canvas.drawBitmap(cutout, 0, 0, paint);
    }

    /** Scales the bitmap to cover the rectangle, centred. */
    public void drawCentreCrop(Canvas canvas, Bitmap bitmap, RectF rect) {
        // Taking the larger ratio makes the bitmap cover the rectangle. Example: a 300 x 200
        // rectangle and a 100 x 100 bitmap give scale 3, a 300 x 300 image offset 150 from the
        // centre each way, overhanging 50 above and below, which the clip removes.
        float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        Matrix fit = new Matrix();
        fit.postScale(scale, scale);
        fit.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2.0f,
                rect.centerY() - bitmap.getHeight() * scale / 2.0f);
        // The clip is undone after drawing so it does not cut the later layers.
        int count = canvas.save();
        canvas.clipRect(rect);
        canvas.drawBitmap(bitmap, fit, paint);
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouched();
        }
        // Returning true claims the whole gesture, so the listener keeps hearing its later events.
        return true;
    }
}
