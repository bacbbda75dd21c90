/*
 * Static holders for the ad unit keys. Each register method overwrites one field, and readers such
 * as AdsController take whatever value is current. Every key is an empty string until it is
 * registered.
 */
package kit.shared.core.modules.ads;

/**
 * The ad unit keys, kept as registered (encoded).
 */
public class AdKeys {
    public static String appKey = "";
    public static String bannerKey = "";
    public static String interstitialKey = "";
    public static String nativeKey = "";

    public static void registerAppKey(String key) {
        appKey = key;
    }

    public static void registerBannerKey(String key) {
        bannerKey = key;
    }

    public static void registerInterstitialKey(String key) {
        interstitialKey = key;
    }

    public static void registerNativeKey(String key) {
        nativeKey = key;
    }
}
