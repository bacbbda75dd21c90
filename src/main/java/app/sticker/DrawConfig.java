package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One sticker on the editor canvas: the saved bitmap, its transform and its draw offset
 * (stickerPosition.left/top). The transform (stickerData's matrix) maps the sticker's pixels to the
 * canvas; when selected, its frame shows the delete icon at the top-left corner and the zoom icon
 * at the bottom-right one.
 */
public class DrawConfig {

    public Context context;
    public Bitmap stickerBitmap;
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    public StickerData stickerData = new StickerData();
    public RectF stickerPosition;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DrawConfig(Context context, Bitmap sticker, Object unused1, Bitmap deleteIcon, Bitmap zoomIcon,
                      Object unused2, Object unused3) {
        this.context = context;
        this.stickerBitmap = sticker;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        // The sticker's own space starts at 0,0 and spans the bitmap. The matrix alone places it
        // on the canvas.
        this.stickerPosition = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
    }

    public Bitmap getSavedStickerBitmap() {
        return stickerBitmap;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    /** Replaces the bitmap; the new one keeps the old one's centre, scale and turn. */
    public void setStickerBitmap(Bitmap bitmap) {
        // The shift is in the sticker's own space, before the scale and turn, so the new bitmap's
        // centre lands on the old one. For example, replacing a 200 px wide bitmap with a 100 px
        // one shifts it 50 px right.
        stickerData.matrix.preTranslate((stickerBitmap.getWidth() - bitmap.getWidth()) / 2f,
                (stickerBitmap.getHeight() - bitmap.getHeight()) / 2f);
        stickerBitmap = bitmap;
        stickerPosition.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void draw(Canvas canvas, boolean selected) {
        // save and restore confine the matrix to the bitmap. The frame and icons are drawn at
        // mapped corner points, so they keep their size however the sticker is scaled.
        canvas.save();
        canvas.concat(stickerData.matrix);
        canvas.drawBitmap(stickerBitmap, stickerPosition.left, stickerPosition.top, paint);
        canvas.restore();
        if (selected) {
            float[] p = corners();
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setColor(Color.WHITE);
            frame.setStrokeWidth(2);
            // i takes 0, 2, 4 and 6. The % 8 joins the last corner back to the first and closes
            // the frame.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], frame);
            }
            canvas.drawBitmap(deleteIcon, p[0] - deleteIcon.getWidth() / 2f, p[1] - deleteIcon.getHeight() / 2f, null);
            canvas.drawBitmap(zoomIcon, p[4] - zoomIcon.getWidth() / 2f, p[5] - zoomIcon.getHeight() / 2f, null);
        }
    }

    /** The four corners on the canvas: top-left, top-right, bottom-right, bottom-left. */
    public float[] corners() {
        RectF r = stickerPosition;
        float[] p = {r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
        stickerData.matrix.mapPoints(p);
        return p;
    }

    public float[] center() {
        float[] c = {stickerPosition.centerX(), stickerPosition.centerY()};
        stickerData.matrix.mapPoints(c);
        return c;
    }

    /**
     * Maps the touch back into the sticker's own space, so a turned sticker is hit inside its
     * turned outline, not its bounding box.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        stickerData.matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return stickerPosition.contains(p[0], p[1]);
    }

    public boolean isOnDeleteIcon(float x, float y) {
        float[] p = corners();
        // The hit area is a circle of half the icon's width around the corner, whatever the
        // sticker's scale.
        return Math.hypot(x - p[0], y - p[1]) <= deleteIcon.getWidth() / 2f;
    }

    public boolean isOnZoomIcon(float x, float y) {
        float[] p = corners();
        return Math.hypot(x - p[4], y - p[5]) <= zoomIcon.getWidth() / 2f;
    }

    public void move(float dx, float dy) {
        // postTranslate works in canvas pixels, so the drag distance is the same at any scale or
        // turn.
        stickerData.matrix.postTranslate(dx, dy);
    }

    /** Scales and turns about the centre so that the point (fromX, fromY) follows to (toX, toY). */
    public void zoomAndTurn(float fromX, float fromY, float toX, float toY) {
        float[] c = center();
        double from = Math.hypot(fromX - c[0], fromY - c[1]);
        // A touch on the centre has no distance or angle to scale from, so nothing changes.
        if (from == 0) {
            return;
        }
        // For example, moving from 50 px to 100 px away from the centre doubles the size.
        float scale = (float) (Math.hypot(toX - c[0], toY - c[1]) / from);
        // The turn is the change in angle about the centre: moving from right of the centre to
        // straight below it gives +90 degrees.
        float degrees = (float) Math.toDegrees(Math.atan2(toY - c[1], toX - c[0]) - Math.atan2(fromY - c[1], fromX - c[0]));
        // Both changes are post-applied about the mapped centre, so the centre stays fixed on the
        // canvas.
        stickerData.matrix.postScale(scale, scale, c[0], c[1]);
        stickerData.matrix.postRotate(degrees, c[0], c[1]);
    }
}
