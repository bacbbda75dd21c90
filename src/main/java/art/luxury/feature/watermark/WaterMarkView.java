/*
 * Draws one bold white text line near the bottom-right of a scaled bitmap area and turns a tap
 * inside that text's box into a listener callback. Each constructor calls updateMetrics, which
 * resets the matrix, builds the paint and turns the screen width and dp sizes into pixels. When
 * visible, onDraw recomputes the hit box from originX, originY and bitmapHeight on every draw and
 * then paints the text. When hidden, it zeroes the box. onTouchEvent only reads that box, so a tap
 * can register only after a visible draw.
 */
package art.luxury.feature.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import common.lib.res.font.FontProvider;
import app.util.BitmapRecycler;

import luxury.art.heart.camera.selfie.R;

public class WaterMarkView extends View {
    public float originX;
    public float originY;
    public Context context;

    /**
     * Holds a per-character width in dp until updateMetrics converts it to pixels and multiplies
     * it by the text length, giving an estimated width for the whole string.
     */
    public float textWidth = 10f;
    public int screenWidth;

    public String waterMarkText = getResources().getString(R.string.store_app_name);
    public Paint waterMarkTextPaint;
    public Matrix waterMarkMatrix;
    public float waterMarkPositionX;
    public float waterMarkPositionY;

    /**
     * Picks the baseline formula in drawWatermark: 1 or 2; any other value draws nothing.
     */
    public int textAlignment = 2;

    /**
     * The -1 values only last until the first onDraw, which always overwrites all four.
     */
    public float rightBound = -1;
    public float leftBound = -1;
    public float topBound = -1;
    public float bottomBound = -1;
    public float bitmapHeight;
    public float watermarkHeight;
    public boolean hidden;
    public OnWaterMarkClickListener listener;

    public interface OnWaterMarkClickListener {
        void onWaterMarkClick();
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views are skipped by onDraw unless this flag is cleared.
        this.setWillNotDraw(false);
        this.context = context;
        this.updateMetrics();
    }

    /**
     * The hit box's bottom edge is originY plus the scaled bitmap height, so x, y and scale must
     * describe where the bitmap sits on screen.
     */
    public WaterMarkView(Context context, Bitmap bitmap, float x, float y, float scale, boolean isFirstRun, OnWaterMarkClickListener listener) {
        super(context);
        this.setWillNotDraw(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setDrawingCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        this.bitmapHeight = bitmap.getHeight()*scale;
        this.listener = listener;

        originY = y;
        originX = x;

        // Starts hidden, so nothing is drawn or hit-tested until setHidden(false).
        this.hidden = true;
        this.updateMetrics();
    }

    public final void initPaint() {
        waterMarkTextPaint = new Paint();
        waterMarkTextPaint.setColor(Color.WHITE);
        waterMarkTextPaint.setStyle(Paint.Style.FILL);
        // The dimension is truncated to whole pixels before use as the text size.
        int fontSize = (int) getResources().getDimension(R.dimen.text_size_normal);
        waterMarkTextPaint.setTextSize(fontSize);
        Typeface typeface = FontProvider.getInstance(context).typeface;
        Typeface tf = Typeface.create(typeface, Typeface.BOLD);
        waterMarkTextPaint.setTypeface(tf);
    }

    public final void updateMetrics() {
        if (waterMarkMatrix == null) {
            waterMarkMatrix = new Matrix();
        }
        waterMarkMatrix.reset();
        initPaint();

        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.watermarkHeight = BitmapRecycler.dpToPx(100, context);
        this.textWidth = BitmapRecycler.dpToPx(textWidth, context);
        // Example: 10dp at density 2 gives 20px, and a 12-character text gives 240px.
        this.textWidth *= waterMarkText.length();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.hidden) {
            // Example: screenWidth 1080, originX 40, textWidth 240 give left 800 and right 1040;
            // originY 0, bitmapHeight 1500 and height 200 give top 1300 and bottom 1500.
            leftBound = screenWidth - originX - this.textWidth;
            rightBound = screenWidth - originX;
            topBound = originY + bitmapHeight - this.watermarkHeight;
            bottomBound = originY + bitmapHeight;
            drawWatermark(canvas, leftBound, this.topBound);
            return;
        }
        // An all-zero box makes isInHorizontalBounds false for every x, since 0 < x < 0 cannot
        // hold, so a hidden mark ignores taps.
        leftBound = 0;
        rightBound = 0;
        topBound = 0;
        bottomBound = 0;
    }

    public final void drawWatermark(Canvas canvas, float x, float y) {
        // Example: a 1080px screen gives about 77.1px, half of which sets the baseline offset.
        float padding = ((float) this.screenWidth) / 14.0f;
        canvas.setMatrix(waterMarkMatrix);
        switch (this.textAlignment) {
            case 1:
                waterMarkPositionX = x - 0.0f - 5.0f;
                // Baseline sits at mid-box plus half the padding plus 15px, with the text shifted
                // 5px left of the box.
                waterMarkPositionY = y + (this.watermarkHeight / 2.0f) + (padding / 2.0f) + 15.0f;
                canvas.drawText(waterMarkText, waterMarkPositionX, waterMarkPositionY, waterMarkTextPaint);
                break;
            case 2:
                waterMarkPositionX = x - 0.0f;
                // Baseline sits half the padding above the box bottom: 1300 + 200 - 38.6 = 1461.4
                // in the example above.
                waterMarkPositionY = (y + this.watermarkHeight - (padding / 2.0f));
                canvas.drawText(waterMarkText, waterMarkPositionX, waterMarkPositionY, waterMarkTextPaint);
                break;
        }
    }

    public void resetMatrix() {
        // Returns the drawing transform to identity, and the redraw applies it.
        this.waterMarkMatrix.reset();
        invalidate();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        // Invalidating makes onDraw recompute or zero the hit box to match the new state.
        invalidate();
    }

    public void hide() {
        this.hidden = true;
        invalidate();
    }

    public String getWaterMarkText() {
        return this.waterMarkText;
    }

    public Matrix getWaterMarkMatrix() {
        return this.waterMarkMatrix;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public Paint getWaterMarkTextPaint() {
        return this.waterMarkTextPaint;
    }

    public float getWaterMarkPositionX() {
        return this.waterMarkPositionX;
    }

    public float getWaterMarkPositionY() {
        return this.waterMarkPositionY;
    }

    public final boolean isInHorizontalBounds(float x) {
        return leftBound < x && x < rightBound;
    }

    public final boolean isInVerticalBounds(float y) {
        // Only the lower half of the box counts: with top 1300 and height 200, y must lie between
        // 1350 and 1500.
        return (topBound + (this.watermarkHeight / 2.0f)) < y && y < bottomBound;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered to this
        // view.
        if (event.getAction() != MotionEvent.ACTION_DOWN ||
                !isInHorizontalBounds(event.getX()) || !isInVerticalBounds(event.getY())) {
            return false;
        }
        // The listener must be set before a visible tap lands, since it is called without a null
        // check.
        listener.onWaterMarkClick();
        return true;
    }

}
