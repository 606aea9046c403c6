package com.velbetro.sayhi;

import android.net.Uri;

import com.melrabex.chatroulette.structs.Buddy;

/**
 * Sends a shared video to the buddy (BuddyListActivity.sendVideoClip checks its size, copies it
 * and sends it).
 */
class SendVideoToBuddyTask implements Runnable {

    final BuddyListActivity activity;
    final Uri uri;
    final Buddy buddy;
    final int action;

    SendVideoToBuddyTask(BuddyListActivity activity, Uri uri, Buddy buddy, int action) {
        this.activity = activity;
        this.uri = uri;
        this.buddy = buddy;
        this.action = action;
        this.host = null;
    }

    /** The bubble chat's follow-up once a picked text was sent: the user sees that it went out. */
    private final android.app.Activity host;

    SendVideoToBuddyTask(Object listener, android.app.Activity host, String text, int action) {
        this.activity = null;
        this.uri = null;
        this.buddy = null;
        this.action = action;
        this.host = host;
    }

    @Override
    public void run() {
        if (host != null) {
            common.utils.AppUtils.showToast(host, R.string.msg_status_sent);
            return;
        }
        BuddyListActivity.sendVideoClip(activity, uri, buddy);
    }
}
