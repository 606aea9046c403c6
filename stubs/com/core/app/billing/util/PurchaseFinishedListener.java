// Part of the stand-in billing helper (see BillingHelper): told how a purchase ended.
package com.core.app.billing.util;

/** Told how a purchase ended; the stand-in always answers unpaid. */
public interface PurchaseFinishedListener {
    void onPurchaseFinished(String sku, boolean paid);
}
