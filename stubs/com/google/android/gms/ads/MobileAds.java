// Stand-in for the Google Mobile Ads SDK (not available here): it gives no ads. Every ad request
// ends in "no fill", so the app's ad slots fall back to their own content (see README, stubs/).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here. The real SDK starts its initialization.
     */
    public static void initialize(Context context) {
    }
}
