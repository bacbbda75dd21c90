// Stand-in for QuadFlask's colorpicker library (com.flask.colorpicker), which is not served here:
// a small working picker with the members the app calls. Instead of a colour wheel it shows a
// grid of swatches (density hues across, greys and lighter/darker rows down); a touch selects one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private static final int ROWS = 5;
    private final Paint paint = new Paint();
    private final int density;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        this.density = Math.max(2, density);
        this.selectedColor = initialColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Row 0 runs from white to black; rows 1-4 run through the hues, pale to dark. */
    private int colorAt(int row, int column) {
        if (row == 0) {
            int grey = 255 - 255 * column / (density - 1);
            return Color.rgb(grey, grey, grey);
        }
        float saturation = row == 1 ? 0.5f : 1f;
        float value = row <= 2 ? 1f : 1f - (row - 2) * 0.3f;
        return Color.HSVToColor(new float[]{360f * column / density, saturation, value});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * ROWS / density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / density;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < density; column++) {
                int color = colorAt(row, column);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, paint);
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(cell / 8f);
                    paint.setColor(Color.MAGENTA);
                    canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = (float) getWidth() / density;
        int column = Math.min(density - 1, Math.max(0, (int) (event.getX() / cell)));
        int row = Math.min(ROWS - 1, Math.max(0, (int) (event.getY() / cell)));
        selectedColor = colorAt(row, column);
        if (listener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.onColorSelected(selectedColor);
        }
        invalidate();
        return true;
    }
}
