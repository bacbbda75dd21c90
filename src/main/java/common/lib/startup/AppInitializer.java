package common.lib.startup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide start-up: loads the config the ad settings read. The remote config host
 * (RemoteData.baseUrl) is a placeholder, so nothing is fetched: the config is the local copy in the
 * preferences "remote_config", and each setting falls back to its default.
 */
public class AppInitializer {
    /**
     * Null until init runs; AdSettings reads it, so init must come before any ad setting is read.
     */
    public static SharedPreferences config;

    public Context context;

    public AppInitializer(Context context) {
        this.context = context;
    }

    public void init() {
        config = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }
}
