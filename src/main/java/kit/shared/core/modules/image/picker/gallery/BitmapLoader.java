/*
 * Decodes an asset into a Bitmap. When a size limit is given, it first reads only the image bounds
 * to pick a power-of-two sample size.
 */
package kit.shared.core.modules.image.picker.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from the app's assets.
 */
public class BitmapLoader {

    /** Decodes the asset, sampled down until its longer side is at most maxSize (-1: no limit); null on failure. */
    public static Bitmap loadAsset(Context context, String assetPath, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxSize > 0) {
                options.inJustDecodeBounds = true;
                // The bounds pass consumes the stream, so the asset is opened again for the real
                // decode.
                try (InputStream in = context.getAssets().open(assetPath)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                int sample = 1;
                // Uses integer division; e.g. 3000x2000 with maxSize 1024 gives 3000, then 1500,
                // then 750, so the sample is 4.
                while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
                    sample *= 2;
                }
                // Fresh options, so inJustDecodeBounds is not carried into the real decode.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            try (InputStream in = context.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            // Any failure to open the asset yields null, which callers must handle.
            e.printStackTrace();
            return null;
        }
    }
}
