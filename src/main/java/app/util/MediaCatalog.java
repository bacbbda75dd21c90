package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import app.api.ShopApi;
import app.helper.Downloader;
import app.helper.ShopConfig;
import app.material.StickerItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The materials shop's catalogue and settings, loaded from the shop server.
 */
public class MediaCatalog {

    public static ShopConfig shopConfig;
    public static Catalog materialCache;
    /** The same object as materialCache. */
    public static Catalog shared;

    /**
     * Loads the catalogue from the shop server once (items already on this device get status 2),
     * then runs done; done runs also when the server can't be reached (the shop then shows its
     * no-connection view).
     */
    public static void load(Context context, Runnable done) {
        // Only a successful load fills the cache. After a failure it stays null and the next call
        // asks the server again.
        if (materialCache != null) {
            done.run();
            return;
        }
        ShopApi.getCatalog(new Callback<Catalog>() {
            @Override
            public void onResponse(Call<Catalog> call, Response<Catalog> response) {
                // The body is null for an unsuccessful response. The cache then stays empty, and
                // done still runs.
                Catalog catalog = response.body();
                if (catalog != null) {
                    for (StickerItem item : catalog.getItems()) {
                        if (Downloader.isDownloaded(context, item.getFolder(), item.getCategory())) {
                            // Status 2 is the "on this device" mark the shop grid shows as "use".
                            item.setStatus(2);
                        }
                    }
                    materialCache = catalog;
                    shared = catalog;
                    shopConfig = catalog.config;
                }
                // Retrofit on Android calls back on the main thread, so done may touch views and
                // fragments.
                done.run();
            }

            @Override
            public void onFailure(Call<Catalog> call, Throwable t) {
                done.run();
            }
        });
    }

    /** The catalogue: its items and, per topic, the names of the topic's materials (Gson model). */
    public static class Catalog {

        public ShopConfig config;
        public List<StickerItem> items;
        public LinkedHashMap<String, ArrayList<String>> topics;

        public List<StickerItem> getItems() {
            return items;
        }

        public LinkedHashSet<String> getTopics() {
            // A copy of the topic names in the server's order, or null when the catalogue has no
            // topics.
            return topics == null ? null : new LinkedHashSet<>(topics.keySet());
        }

        public ArrayList<String> getMaterialsOfTopic(String topic) {
            ArrayList<String> names = topics == null ? null : topics.get(topic);
            // An unknown topic gives an empty list. A known one returns the catalogue's own list,
            // so changes to it change the catalogue.
            return names == null ? new ArrayList<>() : names;
        }
    }
}
