package common.lib.remote;

/**
 * Where the remote ad config lives.
 */
public class RemoteData {
    /**
     * Null until setBaseUrl is called; each call replaces it.
     */
    public static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
