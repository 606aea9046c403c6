package com.velbetro.sayhi;

import com.core.app.billing.util.PurchaseFinishedListener;

/**
 * The older home's purchase result: a paid ad-free purchase takes the banner away.
 */
class PurchaseFinishedHandler implements PurchaseFinishedListener {

    final Chatroulette activity;

    PurchaseFinishedHandler(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(String sku, boolean paid) {
        if (paid) {
            activity.removeAdView();
        }
    }
}
