package app.model;

import java.util.ArrayList;

/**
 * The shop server's answer for the home screen: the promoted apps.
 */
public class HomeProduct {
    /**
     * Null until set; the getter returns it as is.
     */
    public ArrayList<StickerPack> stickerPacks;

    public ArrayList<StickerPack> getStickerPacks() {
        return stickerPacks;
    }
}
