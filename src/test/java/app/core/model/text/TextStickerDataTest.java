/*
 * Checks that a text sticker's state, including paint colour, size and alignment, font path and
 * background colour, survives Java serialization inside a Bundle, and how text and background
 * colours combine with alpha. Native graphics mode gives Paint real behaviour rather than stubs.
 */
package app.core.model.text;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerDataTest {

    @Test
    public void survivesTheSerializableRoundTripThroughABundle() {
        // The constructor's value becomes the paint's text size, checked as 40 after the round
        // trip.
        TextStickerData data = new TextStickerData(40f);
        data.text = "Hello";
        data.x = 12f;
        data.y = 34f;
        data.paint.setColor(0x80FF0000);
        data.paint.setTextAlign(Paint.Align.RIGHT);
        data.setFont("font_text/ahundredmiles.ttf", RuntimeEnvironment.getApplication());
        data.setBackgroundColor(Color.BLUE);
        data.setBackgroundAlpha(128);

        Bundle bundle = new Bundle();
        bundle.putSerializable("text_data", data);
        // Writing the bundle to a parcel and reading it back forces the object through
        // serialization; a bundle that is never parceled could hand back the same instance.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        // Gives the reading bundle a class loader that can find TextStickerData.
        read.setClassLoader(TextStickerData.class.getClassLoader());
        TextStickerData copy = (TextStickerData) read.getSerializable("text_data");

        assertEquals("Hello", copy.text);
        assertEquals(12f, copy.x, 0f);
        assertEquals(34f, copy.y, 0f);
        assertEquals(0x80FF0000, copy.paint.getColor());
        assertEquals(40f, copy.paint.getTextSize(), 0f);
        assertEquals(Paint.Align.RIGHT, copy.paint.getTextAlign());
        assertEquals("font_text/ahundredmiles.ttf", copy.getFontPath());
        assertEquals(128, copy.getBackgroundAlpha());
        // The stored alpha 128 (0x80) is combined with blue's RGB, giving 0x800000FF.
        assertEquals(0x800000FF, copy.getBackgroundColor());
    }

    @Test
    public void textColourKeepsThePaintAlphaAndBackgroundTakesTheStoredAlpha() {
        TextStickerData data = new TextStickerData(40f);
        data.paint.setAlpha(100);
        // The paint's alpha 100 replaces green's full alpha, and the combined colour is both
        // returned and set on the paint.
        assertEquals(Color.argb(100, 0, 255, 0), data.setTextColor(Color.GREEN));
        assertEquals(Color.argb(100, 0, 255, 0), data.paint.getColor());

        assertEquals(Color.TRANSPARENT, data.getBackgroundColor());
        data.setBackgroundColor(Color.RED);
        data.setBackgroundAlpha(51);
        // Alpha 51 is a fifth of 255, applied to red's RGB.
        assertEquals(Color.argb(51, 255, 0, 0), data.getBackgroundColor());
    }
}
