package com.velbetro.sayhi.profile;

import android.view.View;

import com.melrabex.chatroulette.structs.Buddy;

/**
 * The send button of the match screen (action 2): sends the typed message to the buddy.
 */
final class MatchSendClickListener implements View.OnClickListener {

    private final int action;
    private final MatchActivity activity;
    private final Buddy buddy;

    MatchSendClickListener(int action, MatchActivity activity, Buddy buddy) {
        this.action = action;
        this.activity = activity;
        this.buddy = buddy;
    }

    @Override
    public void onClick(View v) {
        if (action == 2) {
            MatchActivity.sendMessage(activity, buddy);
        }
    }
}
