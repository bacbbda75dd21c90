package app.helper;

import android.content.Context;

import common.lib.billing.BillingHelper;

/**
 * Premium check: true only when the user owns premium (purchases from BillingHelper).
 */
public class PremiumChecker {

    public static String appName;

    /**
     * Asks BillingHelper on every call; nothing is cached here.
     */
    public static boolean isPremium(Context context) {
        return BillingHelper.isPurchased(context);
    }
}
