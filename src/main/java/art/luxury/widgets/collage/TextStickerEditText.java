/*
 * An AppCompatEditText subclass adding no behaviour of its own; its three constructors forward
 * their arguments unchanged, so it can be created in code or inflated from layout XML.
 */
package art.luxury.widgets.collage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text sticker editor's input field.
 */
public class TextStickerEditText extends AppCompatEditText {

    public TextStickerEditText(Context context) {
        super(context);
    }

    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextStickerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
