package com.velbetro.sayhi.chatroom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.R;

/**
 * The chat room's timers: what 0-2 hides that speech bubble, 12389 plays the stamp in the data
 * ("chrl.dt"), 332 counts the recording's seconds while the talk button is held.
 */
final class ChatRoomHandler extends Handler {

    private static final int[] BUBBLES = {android.R.id.button1, android.R.id.text1, android.R.id.text2};
    private final ChatRoomActivity activity;
    private int recordSeconds;

    /** The stage and bubbles are not laid out yet when the screen makes this; they are looked up when used. */
    ChatRoomHandler(ChatRoomActivity activity, RelativeLayout stage, TextView[] bubbles) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what >= 0 && msg.what < BUBBLES.length) {
            final TextView bubble = activity.findViewById(BUBBLES[msg.what]);
            if (bubble != null) {
                bubble.setVisibility(View.GONE);
                bubble.setTag(null);
            }
        } else if (msg.what == 12389) {
            ChatHelper.showAnimation(activity, msg.getData().getString("chrl.dt"));
        } else if (msg.what == 332) {
            if (activity.talkStarted && activity.recordingView != null
                    && activity.recordingView.getVisibility() == View.VISIBLE) {
                recordSeconds++;
                ((TextView) activity.recordingView.findViewById(R.id.tv_timer)).setText(recordSeconds + "\"");
                sendEmptyMessageDelayed(332, 1000);
            } else {
                recordSeconds = 0;
            }
        }
    }
}
