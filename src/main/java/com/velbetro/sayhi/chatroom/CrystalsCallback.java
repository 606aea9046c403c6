package com.velbetro.sayhi.chatroom;

import callback.ResultCallback;

/**
 * The crystals fetched for the exchange screen (action 0): shown on the UI thread.
 */
final class CrystalsCallback implements ResultCallback {
    private final ShowExchangeActivity activity;
    private final int action;

    CrystalsCallback(ShowExchangeActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0 && action == 0) {
            activity.runOnUiThread(() -> ShowExchangeActivity.showCrystals(activity, data));
        }
    }
}
