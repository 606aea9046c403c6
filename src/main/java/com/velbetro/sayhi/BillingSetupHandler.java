package com.velbetro.sayhi;

import com.core.app.billing.util.BillingHelper;

/**
 * Once billing is set up, the older home asks what the user owns.
 */
class BillingSetupHandler implements BillingHelper.SetupFinishedListener {

    final Chatroulette activity;

    BillingSetupHandler(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(boolean available) {
        if (available && activity.resultHandler != null) {
            activity.resultHandler.queryInventory(activity.inventoryFinishedListener);
        }
    }
}
