package app.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers placed over the editor's photo. A tap selects the topmost sticker under the finger;
 * a drag moves it, a drag of its zoom icon scales and turns it, a tap on its delete icon removes it.
 */
public class StickerLayerView extends View {

    public List<DrawConfig> stickers = new ArrayList<>();
    public DrawConfig selected;
    public boolean zooming;
    public float lastX, lastY;
    /** Told whenever the stickers or the selection change. */
    public Runnable changeListener;

    public StickerLayerView(Context context) {
        super(context);
    }

    public void add(DrawConfig sticker) {
        stickers.add(sticker);
        // A new sticker is selected at once, which also redraws and runs changeListener.
        select(sticker);
    }

    public void clear() {
        stickers.clear();
        select(null);
    }

    public void select(DrawConfig sticker) {
        selected = sticker;
        invalidate();
        if (changeListener != null) {
            changeListener.run();
        }
    }

    /** Draws the stickers, without the frame and icons, on a canvas already set to this view's space. */
    public void drawStickers(Canvas canvas) {
        for (DrawConfig sticker : stickers) {
            sticker.draw(canvas, false);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (DrawConfig sticker : stickers) {
            // Stickers draw in list order, so the last one added is on top.
            sticker.draw(canvas, sticker == selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                zooming = false;
                // The delete icon is tested before anything else, so a tap on it removes the
                // selected sticker even over another sticker.
                if (selected != null && selected.isOnDeleteIcon(x, y)) {
                    stickers.remove(selected);
                    select(null);
                    return true;
                }
                // Only the selected sticker's zoom icon starts a zoom. Any other tap reselects.
                if (selected != null && selected.isOnZoomIcon(x, y)) {
                    zooming = true;
                } else {
                    DrawConfig hit = null;
                    // There is no break, so the last hit wins, which is the topmost drawn. A tap
                    // on empty space clears the selection.
                    for (DrawConfig sticker : stickers) {
                        if (sticker.contains(x, y)) {
                            hit = sticker;
                        }
                    }
                    select(hit);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    // With nothing selected, moves are consumed and ignored.
                    return true;
                }
                if (zooming) {
                    selected.zoomAndTurn(lastX, lastY, x, y);
                } else {
                    selected.move(x - lastX, y - lastY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Moves only redraw this view. The listener runs once at the end of the gesture
                // with the sticker's final place.
                if (changeListener != null) {
                    changeListener.run();
                }
                break;
            default:
                break;
        }
        // Every event, the down included, records its point, so the first move's delta is measured
        // from the touch-down.
        lastX = x;
        lastY = y;
        return true;
    }
}
