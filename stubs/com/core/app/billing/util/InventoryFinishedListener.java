// Part of the stand-in billing helper (see BillingHelper): told what the store's inventory holds.
package com.core.app.billing.util;

/** Told whether the ad-free item is owned. */
public interface InventoryFinishedListener {
    void onInventoryFinished(boolean adFreeOwned);
}
