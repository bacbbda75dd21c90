/*
 * Button that shows one font loaded from assets. The font is kept in a static field, so the file
 * is read only on the first construction and reused by every later instance.
 */
package art.luxury.widgets.button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonWithFont extends Button {

    public static Typeface typeface;

    public ButtonWithFont (Context context) {
        // Chains to the three-argument constructor with the platform's default button style.
        this (context, null);
    }

    public ButtonWithFont (Context context, AttributeSet attrs) {
        this (context, attrs, android.R.attr.buttonStyle);
    }

    public ButtonWithFont (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        // Lazy load: the asset is read only while the shared typeface is still null.
        if (typeface == null) {
            // setup font
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NanamiPro-Normal.otf");
        }
        setTypeface(typeface);
    }

}
