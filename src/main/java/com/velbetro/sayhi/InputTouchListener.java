package com.velbetro.sayhi;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the bubble chat's text field closes the smiley panel; the field still gets the touch. */
class InputTouchListener implements View.OnTouchListener {
    private final BubbleChatActivity.BubbleChatFragment fragment;

    InputTouchListener(BubbleChatActivity.BubbleChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        BubbleChatActivity.BubbleChatFragment.onInputTouch(fragment, event);
        return false;
    }
}
