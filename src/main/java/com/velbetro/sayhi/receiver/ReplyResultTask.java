package com.velbetro.sayhi.receiver;

import android.widget.Toast;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.R;

/**
 * Ends the direct-reply screen on the UI thread, telling the user when the reply was not sent.
 */
final class ReplyResultTask implements Runnable {

    private final DirectReplyActivity activity;
    private final int resultCode;
    private final boolean inChat;
    private final String buddyId;
    private final Buddy buddy;

    ReplyResultTask(DirectReplyActivity activity, int resultCode, boolean inChat, String buddyId, Buddy buddy) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.inChat = inChat;
        this.buddyId = buddyId;
        this.buddy = buddy;
    }

    @Override
    public void run() {
        if (resultCode != 0) {
            Toast.makeText(activity, R.string.msg_status_send_failed, Toast.LENGTH_SHORT).show();
        }
        activity.finish();
    }
}
