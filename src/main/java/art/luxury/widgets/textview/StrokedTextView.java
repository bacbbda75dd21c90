/*
 * Draws each frame twice through TextView: first with the paint in stroke style and the stroke
 * colour for the outline, then in fill style with the saved text colours on top. The colour
 * changes in between would otherwise invalidate the view; drawingStroke stays set for the whole of
 * onDraw, so invalidate does nothing meanwhile.
 */
package art.luxury.widgets.textview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text drawn with a dark outline around its letters.
 */
public class StrokedTextView extends TextView {
    public int strokeColor = Color.parseColor("#6A1B3A");
    public float strokeWidth;
    public boolean drawingStroke;

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels, so at density 2 the outline is 6 px wide.
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saved so that the fill pass, and every later draw, get the text's own colours back
        // instead of the stroke colour.
        ColorStateList fill = getTextColors();
        drawingStroke = true;
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(strokeWidth);
        setTextColor(strokeColor);
        super.onDraw(canvas);
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(fill);
        super.onDraw(canvas);
        drawingStroke = false;
    }

    @Override
    public void invalidate() {
        // The colour swaps in onDraw must not schedule another draw.
        if (!drawingStroke) {
            super.invalidate();
        }
    }
}
