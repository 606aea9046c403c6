package com.velbetro.sayhi;

import android.database.Cursor;

import androidx.lifecycle.Observer;

/** Hands each newly loaded cursor of the bubble chat to its message list. */
class CursorObserver implements Observer<Cursor> {
    private final int action;
    private final BubbleChatActivity.BubbleChatFragment fragment;

    CursorObserver(int action, BubbleChatActivity.BubbleChatFragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Cursor cursor) {
        BubbleChatActivity.BubbleChatFragment.swapCursor(fragment, cursor);
    }
}
