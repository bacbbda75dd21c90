/*
 * Each call returns a new list holding one sticker, built from the watermark_app drawable.
 */
package app.sticker;

import android.content.Context;

import app.material.StickerItem;

import java.util.ArrayList;
import java.util.List;

import luxury.art.heart.camera.selfie.R;

public class StickerProvider {

    public static List<StickerItem> defaultStickers(Context context) {
        List<StickerItem> assets = new ArrayList<>();
        assets.add(new StickerItem(R.drawable.watermark_app));
        return assets;
    }
}
