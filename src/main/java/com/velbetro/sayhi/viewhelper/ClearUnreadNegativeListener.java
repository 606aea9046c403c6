package com.velbetro.sayhi.viewhelper;

import android.content.DialogInterface;

/**
 * "No" of the clear-unread dialog: nothing is cleared, the pull-to-refresh spinner stops.
 */
class ClearUnreadNegativeListener implements DialogInterface.OnClickListener {

    private final RecentFragment fragment;

    ClearUnreadNegativeListener(RecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.refreshLayout.setRefreshing(false);
    }
}
