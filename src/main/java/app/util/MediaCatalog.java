package app.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import app.helper.ShopConfig;
import app.material.StickerItem;

/**
 * The materials shop's catalogue and settings, loaded from the shop server.
 */
public class MediaCatalog {

    public static ShopConfig shopConfig;
    public static Catalog materialCache;
    /** The same object as materialCache. */
    public static Catalog shared;

    /** The catalogue: its items and, per topic, the names of the topic's materials (Gson model). */
    public static class Catalog {

        public ShopConfig config;
        public List<StickerItem> items;
        public LinkedHashMap<String, ArrayList<String>> topics;

        public List<StickerItem> getItems() {
            return items;
        }

        public LinkedHashSet<String> getTopics() {
            return topics == null ? null : new LinkedHashSet<>(topics.keySet());
        }

        public ArrayList<String> getMaterialsOfTopic(String topic) {
            ArrayList<String> names = topics == null ? null : topics.get(topic);
            return names == null ? new ArrayList<>() : names;
        }
    }
}
