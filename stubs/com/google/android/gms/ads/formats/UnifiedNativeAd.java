// Stand-in for the Google Mobile Ads SDK (not available here): a native ad; the stand-in never
// loads one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd {
    /** advertiser */
    public abstract String a();

    /** body */
    public abstract String b();

    /** call to action */
    public abstract String c();

    /** headline */
    public abstract String d();

    /** icon */
    public abstract NativeAd.Image e();

    /** price */
    public abstract String g();

    /** star rating */
    public abstract Double h();

    /** store */
    public abstract String i();

    /** video controller */
    public abstract VideoController j();
}
