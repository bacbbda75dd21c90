/*
 * TextView that takes its typeface from the FontProvider singleton at inflation, so every instance
 * shares one loaded font.
 */
package art.luxury.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import common.lib.res.font.FontProvider;

/**
 * TextView drawn in the app's main font.
 */
public class TextViewMainFont extends TextView {

    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontProvider.getInstance(context).typeface);
    }
}
