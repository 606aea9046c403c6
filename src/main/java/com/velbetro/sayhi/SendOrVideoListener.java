package com.velbetro.sayhi;

import android.view.View;

/** The bubble chat's send button sends the typed text. */
class SendOrVideoListener implements View.OnClickListener {
    private final int action;
    private final BubbleChatActivity.BubbleChatFragment fragment;

    SendOrVideoListener(int action, BubbleChatActivity.BubbleChatFragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        BubbleChatActivity.BubbleChatFragment.sendInputText(fragment);
    }
}
