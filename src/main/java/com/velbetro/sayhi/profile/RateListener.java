package com.velbetro.sayhi.profile;

import base.ResultCallback;

/**
 * Told by the rate dialog when my rating was saved (code 0, the new RateItem): it goes to the
 * top of the list.
 */
final class RateListener implements ResultCallback {

    private final RateListActivity activity;

    RateListener(RateListActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int code, Object result) {
        RateListActivity.addRate(activity, code, result);
    }
}
