package app.model;

import java.util.ArrayList;

/**
 * Answer of the shop's ads endpoint: the promoted apps (Gson model).
 */
public class ShopResponse {

    /**
     * Gson fills fields by name, so the JSON key must be "ads". The list stays null when the key
     * is absent.
     */
    public ArrayList<StickerPack> ads;

    public ArrayList<StickerPack> getAds() {
        return ads;
    }
}
