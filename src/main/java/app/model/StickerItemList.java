/*
 * Shared static sticker list, left null here.
 */
package app.model;

import app.material.StickerItem;

import java.util.List;

public class StickerItemList {
    public static final List<StickerItem> items = null;
}
