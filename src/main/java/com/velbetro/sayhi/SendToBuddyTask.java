package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melrabex.chatroulette.structs.Buddy;

import common.utils.ForwardUtils;

/**
 * Sends what was shared to the buddy: an image or a video goes as a media message, a text is
 * put into the buddy's chat to be sent there.
 */
class SendToBuddyTask implements Runnable {

    final int action;
    final String intentType;
    final Activity activity;
    final Uri uri;
    final Buddy buddy;

    SendToBuddyTask(int action, String intentType, Activity activity, Uri uri, Buddy buddy) {
        this.action = action;
        this.intentType = intentType;
        this.activity = activity;
        this.uri = uri;
        this.buddy = buddy;
    }

    @Override
    public void run() {
        if (intentType != null && uri != null
                && (intentType.startsWith("image/") || intentType.startsWith("video/"))) {
            BuddyListActivity.sendMediaAttachment(uri, buddy, (BuddyListActivity) activity, intentType);
            return;
        }
        final String text = activity.getIntent().getStringExtra(Intent.EXTRA_TEXT);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ForwardUtils.openChat(activity, buddy, text);
                activity.finish();
            }
        });
    }
}
