package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;

import com.renlevik.provider.AimPadContract;

/**
 * "Yes" of the clear-unread dialog: every unread message is marked read, then the list
 * redraws and the pull-to-refresh spinner stops.
 */
class ClearUnreadPositiveListener implements DialogInterface.OnClickListener {

    private final RecentFragment fragment;
    private final Activity activity;

    ClearUnreadPositiveListener(RecentFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // received messages still unread (myself 0) become read (1), as opening a chat marks them
        final ContentValues values = new ContentValues();
        values.put("myself", (short) 1);
        activity.getContentResolver().update(AimPadContract.CONTENT_URI, values, "myself=0", null);
        fragment.refreshList();
        fragment.refreshLayout.setRefreshing(false);
    }
}
