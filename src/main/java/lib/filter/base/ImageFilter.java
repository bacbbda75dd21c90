package lib.filter.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import lib.filter.base.option.FilterOption;

/**
 * A named photo filter: its option's colour matrix applied to every pixel.
 */
public class ImageFilter {
    public String name;
    public FilterOption option;

    public void setName(String name) {
        this.name = name;
    }

    public void setOption(FilterOption option) {
        this.option = option;
    }

    /**
     * Filters the mutable bitmap in place and returns it.
     */
    public Bitmap apply(Bitmap bitmap) {
        // A source copy, since the bitmap is both read from and drawn into.
        Bitmap source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(option.getColorMatrix()));
        Canvas canvas = new Canvas(bitmap);
        // Cleared first so translucent pixels are replaced, not blended over their old values.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(source, 0, 0, paint);
        source.recycle();
        return bitmap;
    }
}
