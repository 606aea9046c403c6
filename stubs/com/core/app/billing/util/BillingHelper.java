// Stand-in for the older home's in-app billing helper (the app store's billing service, not rebuilt
// here): no store is reachable, so setup reports "unavailable", the inventory holds no purchase and
// no request code is a billing result; every purchase answers unpaid.
package com.core.app.billing.util;

import android.app.Activity;
import android.content.Intent;

/**
 * The older home's billing helper: its setup, the owned-items query and the purchase results.
 */
public class BillingHelper {

    /** Told whether the billing service could be set up. */
    public interface SetupFinishedListener {
        void onSetupFinished(boolean available);
    }

    private Activity activity;

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    /** No store here: the setup is unavailable. */
    public void startSetup(SetupFinishedListener listener) {
        if (listener != null) {
            listener.onSetupFinished(false);
        }
    }

    /** Nothing is owned: the ad-free item is not in the inventory. */
    public void queryInventory(InventoryFinishedListener listener) {
        if (listener != null) {
            listener.onInventoryFinished(false);
        }
    }

    /** A purchase ends unpaid. */
    public void purchase(String sku, PurchaseFinishedListener listener) {
        if (listener != null) {
            listener.onPurchaseFinished(sku, false);
        }
    }

    /** No purchase flow runs, so no result is billing's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
