package app.model;

import app.material.StickerItem;

/**
 * A row of the shop list that holds a native ad instead of a material.
 */
public class AdSticker extends StickerItem {

    public Object nativeAd;

    public AdSticker(Object nativeAd) {
        // The drawable constructor with -1: no drawable, a null path and type 0.
        super(-1);
        this.nativeAd = nativeAd;
    }
}
