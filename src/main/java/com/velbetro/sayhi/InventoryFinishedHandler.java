package com.velbetro.sayhi;

import com.core.app.billing.util.InventoryFinishedListener;

/**
 * The older home's owned-items answer: an owned ad-free item takes the banner away.
 */
class InventoryFinishedHandler implements InventoryFinishedListener {

    final Chatroulette activity;

    InventoryFinishedHandler(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryFinished(boolean adFreeOwned) {
        if (adFreeOwned) {
            activity.removeAdView();
        }
    }
}
