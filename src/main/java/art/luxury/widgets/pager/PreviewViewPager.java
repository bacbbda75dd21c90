/*
 * Plain ViewPager subclass with the code and XML-inflation constructors; it adds no behaviour, so
 * paging works as in ViewPager.
 */
package art.luxury.widgets.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the materials preview.
 */
public class PreviewViewPager extends ViewPager {

    public PreviewViewPager(Context context) {
        super(context);
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
