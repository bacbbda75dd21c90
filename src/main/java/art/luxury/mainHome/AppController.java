/*
 * Application subclass that publishes itself through a static field and, in onCreate, starts the
 * ads SDK, the remote config source, the app initializer, ad loading and mediation, and the font
 * provider. Billing setup is started on a background thread. The static block registers ad keys
 * when the class loads, before onCreate runs.
 */
package art.luxury.mainHome;

import android.os.StrictMode;

import com.google.android.gms.ads.MobileAds;

import common.lib.billing.BillingHelper;
import app.helper.PremiumChecker;
import common.lib.remote.RemoteData;
import common.lib.res.font.FontProvider;
import common.lib.startup.AppInitializer;

import kit.shared.core.modules.ads.AdKeys;
import ads.AdManager;
import kit.shared.core.modules.ads.AdSettings;
import kit.shared.core.modules.ads.AdsController;

import luxury.art.heart.camera.selfie.R;

import support.app.BaseApplication;

public class AppController extends BaseApplication {
    public static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned right after super.onCreate, so getInstance returns null only before that point.
        instance = this;

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        MobileAds.initialize(this);
        RemoteData.setBaseUrl("https://config.example/ads/");

        new AppInitializer(getApplicationContext()).init();

        PremiumChecker.appName = getString(R.string.store_app_name);
        // The config is handed over before load is called on the same controller.
        AdsController.getInstance(getApplicationContext()).setConfig(AdSettings
                .getInstance().getAdConfig(getApplicationContext()));
        AdsController.getInstance(getApplicationContext()).load();
        AdManager.init(getApplicationContext(), AdSettings.getInstance().getMediationConfig(getApplicationContext()));
        FontProvider.getInstance(getApplicationContext());

        // Billing init runs off the main thread, so onCreate does not wait for it.
        new Thread(() -> {
            BillingHelper.init(this);
        }).start();
    }

    public static AppController getInstance() {
        return instance;
    }



    static {
        // Runs once when the class loads; the native key is registered as an empty string.
        AdKeys.registerAppKey("DW4CdMGTtih9UCtcmB21dgUHs67e39+IKjLodF/9TIUPPEpNkcd43yS4xRN7AAOL");
        AdKeys.registerBannerKey("DW4GhFBMcmo5AGvwxT31iUitiG3WhNkd9GxUu20vs7AUxfxcupyhjL0BhIAmF1Fm");
        AdKeys.registerInterstitialKey("DW4GhFBMcmo5AGvwxT31iaCUoXxLOz+elqs1nMyGnVXjupLmlAKpMzsjgG7dcnqS");
        AdKeys.registerNativeKey("");
    }
}
