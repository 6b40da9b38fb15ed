package com.tortevo.wallpaper.general.util;

import com.tortevo.wallpaper.billing.util.Purchase;

public class BillingUtility {

    /**
     * The payload CatalogStoreAdapter sends with every purchase.
     */
    private static final String DEVELOPER_PAYLOAD = "";

    /**
     * True only when the purchase carries the payload that was sent with it.
     */
    public static boolean verifyDeveloperPayload(Purchase purchase) {
        // A null purchase is never verified.
        return purchase != null && DEVELOPER_PAYLOAD.equals(purchase.getDeveloperPayload());
    }
}
