/*
 * Stand-in for the store's billing service (Play Billing), which is not available here. It is the
 * app's purchase source: it answers unpaid; only a test's own call to recordPurchaseForTest may
 * record a purchase.
 */
package common.lib.billing;

import android.content.Context;

public class BillingHelper {

    private static boolean purchased;

    /** Would connect to the billing service; there is none, so nothing happens. */
    public static void init(Context context) {
    }

    public static boolean isPurchased(Context context) {
        return purchased;
    }

    /** For tests only: records (true) or clears (false) the premium purchase. */
    public static void recordPurchaseForTest(boolean value) {
        purchased = value;
    }
}
