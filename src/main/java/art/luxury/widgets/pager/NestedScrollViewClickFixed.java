/*
 * Wraps NestedScrollView so scrolling can be turned off at run time, and so scroll changes reach a
 * listener typed to this class. While scrollingEnabled is false, both touch hooks return false
 * without calling the parent. The scroll view then neither intercepts nor consumes gestures, and
 * taps go to the children.
 */
package art.luxury.widgets.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView whose scrolling can be switched off (touches then reach the children as
 * plain clicks), with a scroll listener that is told the view itself.
 */
public class NestedScrollViewClickFixed extends NestedScrollView {

    public boolean scrollingEnabled = true;

    public NestedScrollViewClickFixed(Context context) {
        super(context);
    }

    public NestedScrollViewClickFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when scrolling is disabled the parent never sees the event and
        // keeps no drag state from it.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        // The cast picks the NestedScrollView overload rather than this one, so the call does not
        // recurse; the framework's view argument is dropped and this is passed instead.
        setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                listener.onScrollChange(this, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    public interface ScrollChangeListener {
        void onScrollChange(NestedScrollViewClickFixed v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
