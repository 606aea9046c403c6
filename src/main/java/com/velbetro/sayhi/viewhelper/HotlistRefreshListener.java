package com.velbetro.sayhi.viewhelper;

import android.app.Activity;

import app.ui.widget.ObjectCallback;

/**
 * Told when the hot list's reload from the server has ended: stops the page's refresh indicator.
 */
class HotlistRefreshListener implements ObjectCallback {

    private final HotlistFragment fragment;
    private final Activity activity;

    HotlistRefreshListener(HotlistFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onItem(int action, Object item) {
        activity.runOnUiThread(() -> fragment.refreshLayout.setRefreshing(false));
    }
}
