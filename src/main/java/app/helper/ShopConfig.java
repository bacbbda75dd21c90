package app.helper;

/**
 * The shop's settings: where the promoted apps come from and where native ads go in the list.
 */
public class ShopConfig {

    /** URL of the shop's ads endpoint (an answer of ShopResponse). */
    public String adsEndpoint;

    /** Items between two native ads. */
    public static int getAdInterval() {
        return 10;
    }

    /** Position of the first native ad. */
    public static int getFirstAdOffset() {
        return 2;
    }

    /**
     * Null until adsEndpoint is assigned; no default is set here.
     */
    public String getAdsEndpoint() {
        return adsEndpoint;
    }
}
