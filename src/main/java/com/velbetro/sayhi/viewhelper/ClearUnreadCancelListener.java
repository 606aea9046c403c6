package com.velbetro.sayhi.viewhelper;

import android.content.DialogInterface;

/**
 * Back or a tap outside the clear-unread dialog: the pull-to-refresh spinner stops.
 */
class ClearUnreadCancelListener implements DialogInterface.OnCancelListener {

    private final RecentFragment fragment;

    ClearUnreadCancelListener(RecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.refreshLayout.setRefreshing(false);
    }
}
