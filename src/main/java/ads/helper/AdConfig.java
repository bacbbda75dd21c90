package ads.helper;

import android.content.Context;

import kit.shared.core.modules.ads.AdKeys;

/**
 * The unit id of the ad slots: the native key when one is registered, else the banner key.
 */
public class AdConfig {
    public static AdConfig instance;

    /**
     * Created on first use and kept for the life of the process.
     */
    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public String getAdUnitId(Context context) {
        // An empty native key falls back to the banner key; the context is unused.
        return AdKeys.nativeKey.isEmpty() ? AdKeys.bannerKey : AdKeys.nativeKey;
    }
}
