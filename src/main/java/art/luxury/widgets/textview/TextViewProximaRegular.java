package art.luxury.widgets.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the regular sans-serif face (the ad rows' advertiser line).
 */
public class TextViewProximaRegular extends TextView {

    /**
     * For views made in code; with null attrs the XML attributes keep their defaults.
     */
    public TextViewProximaRegular(Context context) {
        this(context, null);
    }

    public TextViewProximaRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
    }
}
