package app.core.model.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import lib.common.ui.text.style.helper.FontLoader;

/**
 * A text sticker: its text, position, paint, font asset path and background colour and alpha.
 * The paint is not Serializable, so its colour, size and alignment are written by hand; the
 * typeface comes back from the font path through setFont.
 */
public class TextStickerData implements Serializable {

    /**
     * Fixed at 1. Changing what writeObject and readObject write makes older saved stickers
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** Background of a new sticker: none. */
    public static int defaultBackgroundColor = Color.TRANSPARENT;

    /**
     * Not serialized; readObject builds a new paint.
     */
    public transient Paint paint;
    public float x;
    public float y;
    public String text;
    private String fontPath;
    /**
     * Reads the static default when each sticker is built, so changing it affects only later
     * stickers.
     */
    private int backgroundColor = defaultBackgroundColor;
    private int backgroundAlpha = 255;

    public TextStickerData() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    public TextStickerData(float fontSizePx) {
        this();
        paint.setTextSize(fontSizePx);
        paint.setColor(Color.WHITE);
        text = "Preview Text";
    }

    public void copyFrom(TextStickerData data) {
        // A fresh TextPaint copy, so editing this sticker's paint leaves the source's paint
        // untouched.
        paint = new TextPaint(data.paint);
        x = data.x;
        y = data.y;
        text = data.text;
        fontPath = data.fontPath;
        backgroundColor = data.backgroundColor;
        backgroundAlpha = data.backgroundAlpha;
    }

    public String getFontPath() {
        return fontPath;
    }

    /**
     * The path is stored even if no typeface loads, and the paint then keeps its previous
     * typeface.
     */
    public void setFont(String assetPath, Context context) {
        fontPath = assetPath;
        Typeface typeface = FontLoader.loadTypeface(context, assetPath);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    /** The chosen background colour with its alpha scaled by the stored background alpha. */
    public int getBackgroundColor() {
        // backgroundAlpha must stay within 0..255 for the result to fit the alpha byte. For
        // example, colour alpha 200 with backgroundAlpha 128 gives 200 * 128 / 255 = 100.
        return (Color.alpha(backgroundColor) * backgroundAlpha / 255) << 24 | (backgroundColor & 0xFFFFFF);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    /** Takes the colour's RGB and keeps the paint's alpha; returns the resulting colour. */
    public int setTextColor(int color) {
        // setColor also overwrites the paint's alpha with the colour's, so the old alpha is put
        // back afterwards.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint.getColor();
    }

    /** The text drawn with its paint on its background colour, a row per line, aligned as the paint says. */
    public Bitmap toBitmap() {
        // text must be set, because the no-argument constructor leaves it null. split drops
        // trailing empty lines, so "a\n" draws one row.
        String[] lines = text.split("\n");
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        // Starting at 1 gives empty text a bitmap at least 1 px wide plus padding.
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // A quarter of the line height on each side, so a 40 px line gets 10 px of padding.
        int pad = (int) (lineHeight / 4);
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * pad,
                (int) Math.ceil(lineHeight * lines.length) + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getBackgroundColor());
        float x = pad;
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            x = bitmap.getWidth() / 2f;
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            x = bitmap.getWidth() - pad;
        }
        for (int i = 0; i < lines.length; i++) {
            // ascent is negative, so pad - ascent puts the first baseline one ascent below the top
            // padding.
            canvas.drawText(lines[i], x, pad - metrics.ascent + i * lineHeight, paint);
        }
        return bitmap;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // These three values must be read back in this same order.
        out.defaultWriteObject();
        out.writeInt(paint.getColor());
        out.writeFloat(paint.getTextSize());
        out.writeInt(paint.getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The typeface is not restored here; the caller has to call setFont with getFontPath()
        // again. The background colour and alpha come back through defaultReadObject.
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(in.readInt());
        paint.setTextSize(in.readFloat());
        paint.setTextAlign(Paint.Align.values()[in.readInt()]);
    }
}
