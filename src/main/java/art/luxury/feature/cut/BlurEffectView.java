package art.luxury.feature.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import app.core.util.BitmapUtils;

/**
 * Shows the source with one of three blurs, drawn over the sharp source with the fade as alpha:
 * 0 focal (sharp circle in the middle, blurred outside), 1 motion (streaks along an angle),
 * 2 radial (zoom streaks from the centre). The result is rendered at width x height.
 */
public class BlurEffectView extends View {
    public Bitmap source;
    public int width, height;
    public Matrix matrixSetup = new Matrix();
    public int mode;
    // focal: blur amount as a share of the longer side / 25, sharp radius in % of half the
    // shorter side, edge hardness 0..100; fade 0..255 for all modes
    public float blurFocal, sizeFocal = 100, hardness = 50, fade = 255;
    // motion: distance 0..1 (1 = a tenth of the longer side), angle in turns, strength 0..100
    public float distanceMotion, angleMotion;
    public int motionProgress;
    // radial: 0..0.1, the streaks reach a zoom of 1 + 2 * blurRadius
    public float blurRadius;
    public Bitmap rendered, blurred;
    public String blurredKey;

    public BlurEffectView(Context context, Bitmap source, int width, int height) {
        super(context);
        this.source = source;
        this.width = width;
        this.height = height;
    }

    public void setMatrixSetup(Matrix matrix) {
        matrixSetup = matrix;
        invalidate();
    }

    public void setModeView(int mode) {
        this.mode = mode;
        changed();
    }

    public void setBlurFocal(float blurFocal) {
        this.blurFocal = blurFocal;
        changed();
    }

    public void setSizeFocal(float sizeFocal) {
        this.sizeFocal = sizeFocal;
        changed();
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
        changed();
    }

    public void setFadeFocal(float fade) {
        this.fade = fade;
        changed();
    }

    public void setMotionBlur(float distance, int progress) {
        distanceMotion = distance;
        motionProgress = progress;
        changed();
    }

    public float getDistanceMotion() {
        return distanceMotion;
    }

    public void setAngleMotion(float angle) {
        angleMotion = angle;
        changed();
    }

    public void setValueBlurRadius(float value) {
        blurRadius = value;
        changed();
    }

    /**
     * Drops only the composed result; getBitmap() compares keys to decide whether the cached
     * blurred layer must be redone.
     */
    public final void changed() {
        rendered = null;
        invalidate();
    }

    /** The current result at source resolution; rendered now if a setting changed. */
    public Bitmap getBitmap() {
        if (rendered == null) {
            Bitmap base = Bitmap.createScaledBitmap(source, width, height, true);
            int longer = Math.max(width, height);
            // The key holds only what shapes the blurred layer. Focal size, hardness and fade
            // affect just the mask and compositing, so changing them reuses the cached blur.
            String key = mode == 0 ? "0 " + Math.round(blurFocal * 25 * longer)
                    : mode + " " + distanceMotion + " " + angleMotion + " " + motionProgress + " " + blurRadius;
            if (!key.equals(blurredKey)) {
                blurredKey = key;
                blurred = mode == 0 ? BitmapUtils.blur(base, Math.round(blurFocal * 25 * longer))
                        : streak(base, mode == 1 ? Math.min(7, 32 - Integer.numberOfLeadingZeros(motionProgress)) : 5);
            }
            // A fresh copy because the cached blurred layer must stay untouched for later renders.
            rendered = base.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(rendered);
            Paint fadePaint = new Paint();
            fadePaint.setAlpha(Math.round(fade));
            // The layer confines DST_IN to the blurred copy; without it the mask would also erase
            // the sharp base underneath.
            canvas.saveLayer(null, null);
            canvas.drawBitmap(blurred, 0, 0, fadePaint);
            if (mode == 0) {
                // keeps the blurred layer only outside the sharp circle, soft from hardness % of its radius
                float radius = Math.max(1f, sizeFocal / 100 * Math.min(width, height) / 2);
                Paint maskPaint = new Paint();
                maskPaint.setShader(new RadialGradient(width / 2f, height / 2f, radius,
                        new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK},
                        new float[]{0, Math.min(1f, hardness / 100), 1}, Shader.TileMode.CLAMP));
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawPaint(maskPaint);
            }
            canvas.restore();
        }
        return rendered;
    }

    /**
     * Averages the bitmap with shifted (motion) or zoomed (radial) copies of itself; each pass
     * doubles the copies, so the streak holds 2^passes evenly spread samples.
     */
    public final Bitmap streak(Bitmap base, int passes) {
        Bitmap current = base.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap next = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);
        Paint half = new Paint(Paint.FILTER_BITMAP_FLAG);
        half.setAlpha(128);
        // In pixels: distance 1 on a 1000-pixel longer side gives 100.
        float length = distanceMotion * 0.1f * Math.max(width, height);
        double angle = Math.toRadians(angleMotion * 360);
        for (int k = 0; k < passes; k++) {
            // The shares add up to 1, e.g. 3 passes give 1/7, 2/7 and 4/7, so the full length is
            // covered exactly once.
            float part = (float) (1 << k) / ((1 << passes) - 1);
            Matrix back = new Matrix(), forth = new Matrix();
            if (mode == 1) {
                // Halved because the back and forth copies each cover half the step.
                float dx = (float) Math.cos(angle) * length * part / 2, dy = (float) Math.sin(angle) * length * part / 2;
                back.setTranslate(-dx, -dy);
                forth.setTranslate(dx, dy);
            } else {
                // The zooms multiply across passes to (1 + 2r) raised to the sum of the shares,
                // which is 1 + 2r.
                float zoom = (float) Math.pow(1 + blurRadius * 2, part);
                forth.setScale(zoom, zoom, width / 2f, height / 2f);
            }
            next.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(next);
            // the unshifted copy first keeps the edges the shifted ones leave bare
            canvas.drawBitmap(current, 0, 0, null);
            canvas.drawBitmap(current, back, filter);
            // The back copy covers the unshifted one wherever it lands, and forth at half alpha
            // then averages the two. In radial mode back is the identity.
            canvas.drawBitmap(current, forth, half);
            // The two buffers alternate, so after the loop the latest pass is in current.
            Bitmap swap = current;
            current = next;
            next = swap;
        }
        return current;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The first draw after a change runs the whole render on the UI thread.
        canvas.drawBitmap(getBitmap(), matrixSetup, new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
