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
    }

    @Override
    public void run() {
        BuddyListActivity.sendVideoClip(activity, uri, buddy);
    }
}
