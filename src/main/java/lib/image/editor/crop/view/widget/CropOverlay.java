package lib.image.editor.crop.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in a box with a crop rectangle: dragging inside moves it, dragging a corner
 * resizes it. Modes 0-10 hold it to the width:height ratios free, 1:1, 4:3, 3:4, 3:2, 2:3, 5:4,
 * 4:5, 16:9, 9:16, 2:1. The edges are reported in bitmap pixels.
 */
public class CropOverlay extends View {
  public static final float[] RATIOS = {0f, 1f, 4f / 3, 3f / 4, 3f / 2, 2f / 3, 5f / 4, 4f / 5, 16f / 9, 9f / 16, 2f};

  public Bitmap bitmap;
  public float scale;
  public int viewWidth;
  public int viewHeight;
  public RectF crop;
  public float ratio;
  // -1 nothing, 0 moving, 1-4 the corner being dragged (left-top, right-top, left-bottom, right-bottom)
  public int grab = -1;
  public float lastX, lastY, fixedX, fixedY;
  public float slop;
  public Paint dimPaint = new Paint();
  public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /** lineWidth is the rectangle's outline width in dp. */
  public CropOverlay(Context context, String tag, int viewWidth, int viewHeight, Bitmap bitmap, int lineWidth) {
    super(context);
    setTag(tag);
    this.bitmap = bitmap;
    // Fits the bitmap in the box keeping its shape: 2000×1000 in a 1000×1000 box gives scale 0.5
    // and a 1000×500 view.
    scale = Math.min(viewWidth / (float) bitmap.getWidth(), viewHeight / (float) bitmap.getHeight());
    this.viewWidth = Math.round(bitmap.getWidth() * scale);
    this.viewHeight = Math.round(bitmap.getHeight() * scale);
    float density = context.getResources().getDisplayMetrics().density;
    // 24 dp in bitmap pixels: density 2 and scale 0.5 give 96.
    slop = 24 * density / scale;
    // Starts as the whole bitmap in bitmap pixels; ratio stays 0 (free) until setMode is called.
    crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    dimPaint.setColor(0x99000000);
    linePaint.setColor(Color.WHITE);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(lineWidth * density);
  }

  public int getLeftPos() {
    return Math.round(crop.left);
  }

  public int getTopPos() {
    return Math.round(crop.top);
  }

  public int getRightPos() {
    return Math.round(crop.right);
  }

  public int getBottomPos() {
    return Math.round(crop.bottom);
  }

  /** Sets the ratio of the mode and the largest centred rectangle that has it (free: the whole bitmap). */
  public void setMode(int mode) {
    // mode must be 0-10.
    ratio = RATIOS[mode];
    float w = bitmap.getWidth();
    float h = bitmap.getHeight();
    if (ratio > 0) {
      // A 4000×3000 bitmap in mode 1 gives a 3000×3000 rectangle from (500, 0).
      if (w / h > ratio) {
        w = h * ratio;
      } else {
        h = w / ratio;
      }
    }
    crop.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The view is always exactly the fitted bitmap size, whatever the parent offers.
    setMeasuredDimension(viewWidth, viewHeight);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawBitmap(bitmap, null, new RectF(0, 0, viewWidth, viewHeight), null);
    RectF r = new RectF(crop.left * scale, crop.top * scale, crop.right * scale, crop.bottom * scale);
    // Four strips dim everything outside the rectangle, which is scaled to view pixels.
    canvas.drawRect(0, 0, viewWidth, r.top, dimPaint);
    canvas.drawRect(0, r.bottom, viewWidth, viewHeight, dimPaint);
    canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
    canvas.drawRect(r.right, r.top, viewWidth, r.bottom, dimPaint);
    canvas.drawRect(r, linePaint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Touches are converted to bitmap pixels, the unit of crop.
    float x = event.getX() / scale;
    float y = event.getY() / scale;
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // A corner within slop wins over moving, even just outside the rectangle; when several
      // corners are close, the last one checked wins.
      grab = crop.contains(x, y) ? 0 : -1;
      for (int corner = 1; corner <= 4; corner++) {
        float cx = corner % 2 == 1 ? crop.left : crop.right;
        float cy = corner <= 2 ? crop.top : crop.bottom;
        if (Math.abs(x - cx) < slop && Math.abs(y - cy) < slop) {
          grab = corner;
          fixedX = corner % 2 == 1 ? crop.right : crop.left;
          fixedY = corner <= 2 ? crop.bottom : crop.top;
        }
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE && grab == 0) {
      // The rectangle moves whole and stays inside the bitmap, so its size and ratio are kept.
      float dx = Math.max(-crop.left, Math.min(x - lastX, w - crop.right));
      float dy = Math.max(-crop.top, Math.min(y - lastY, h - crop.bottom));
      crop.offset(dx, dy);
    } else if (event.getAction() == MotionEvent.ACTION_MOVE && grab > 0) {
      // The opposite corner stays; the size follows the finger, then the longer side is cut to the ratio.
      int sx = grab % 2 == 1 ? -1 : 1;
      int sy = grab <= 2 ? -1 : 1;
      // The width is at least slop and at most the room up to the bitmap edge on the dragged side.
      float cw = Math.min(Math.max(sx * (x - fixedX), slop), sx > 0 ? w - fixedX : fixedX);
      float ch = Math.min(Math.max(sy * (y - fixedY), slop), sy > 0 ? h - fixedY : fixedY);
      // Cutting only shrinks a side, so the rectangle stays within the bitmap.
      if (ratio > 0) {
        if (cw / ch > ratio) {
          cw = ch * ratio;
        } else {
          ch = cw / ratio;
        }
      }
      crop.set(Math.min(fixedX, fixedX + sx * cw), Math.min(fixedY, fixedY + sy * ch),
          Math.max(fixedX, fixedX + sx * cw), Math.max(fixedY, fixedY + sy * ch));
    }
    // Kept on every event, so the first move is measured from the down point.
    lastX = x;
    lastY = y;
    invalidate();
    return true;
  }
}
