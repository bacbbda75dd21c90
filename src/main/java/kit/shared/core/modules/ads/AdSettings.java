/*
 * Lazily created singleton that turns flags from AppInitializer.config into small immutable config
 * objects. AppInitializer.init must have run first, because config is null before it.
 */
package kit.shared.core.modules.ads;

import android.content.Context;

import common.lib.startup.AppInitializer;

/**
 * Ad settings read from the config AppInitializer loaded.
 */
public class AdSettings {
    public static AdSettings instance;

    public static AdSettings getInstance() {
        if (instance == null) {
            instance = new AdSettings();
        }
        return instance;
    }

    public AdConfig getAdConfig(Context context) {
        // A missing key defaults to true, so interstitials are on unless the config turns them
        // off.
        return new AdConfig(AppInitializer.config.getBoolean("interstitial_enabled", true));
    }

    public MediationConfig getMediationConfig(Context context) {
        // Mediation stays off unless the config sets it to true.
        return new MediationConfig(AppInitializer.config.getBoolean("mediation_enabled", false));
    }

    public static class AdConfig {
        public final boolean interstitialEnabled;

        public AdConfig(boolean interstitialEnabled) {
            this.interstitialEnabled = interstitialEnabled;
        }
    }

    public static class MediationConfig {
        public final boolean enabled;

        public MediationConfig(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
