/*
 * Stand-in for Google Play in-app billing's helper, which can't be had here. It answers unpaid:
 * setup succeeds, a purchase flow ends in failure and nothing is owned, unless a test's own call
 * marks a SKU owned; then the flow answers response 7 ("already owned") and the SKU is reported
 * owned.
 */
package com.tortevo.wallpaper.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> ownedSkus = new LinkedHashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The key is not used: there is no store whose signatures it could check.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: marks a SKU owned (or not) by this device's account.
     */
    public static synchronized void setOwned(String sku, boolean owned) {
        if (owned) {
            ownedSkus.add(sku);
        } else {
            ownedSkus.remove(sku);
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        synchronized (IabHelper.class) {
            if (ownedSkus.contains(sku)) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned");
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing Unavailable");
            }
        }
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * No purchase screen is ever started, so there is no result of this helper's to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public List<String> getOwnedSkus() {
        synchronized (IabHelper.class) {
            return new ArrayList<String>(ownedSkus);
        }
    }

    /**
     * Nothing to release: the stand-in holds no connection to a billing service.
     */
    public void dispose() {
    }
}
