package com.velbetro.sayhi;

import android.view.View;

/** The bubble chat's smiley button opens or closes its smiley panel. */
class EmojiToggleListener implements View.OnClickListener {
    private final BubbleChatActivity.BubbleChatFragment fragment;
    private final int action;

    EmojiToggleListener(BubbleChatActivity.BubbleChatFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        BubbleChatActivity.BubbleChatFragment.toggleEmojiPanel(fragment);
    }
}
