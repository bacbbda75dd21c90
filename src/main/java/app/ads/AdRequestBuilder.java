/*
 * Lazily creates one shared builder whose build ignores the context and returns a default
 * AdRequest with nothing added.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the request of a native ad.
 */
public class AdRequestBuilder {

    private static AdRequestBuilder instance;

    public static AdRequestBuilder getInstance() {
        if (instance == null) {
            instance = new AdRequestBuilder();
        }
        return instance;
    }

    public AdRequest build(Context context) {
        return new AdRequest.Builder().build();
    }
}
