package com.velbetro.sayhi;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Buddy;

/** Once the bubble chat's buddy is loaded (or refreshed) the message list gets its adapter. */
class BindAdapterObserver implements Observer<Buddy> {
    private final BubbleChatActivity.BubbleChatFragment fragment;
    private final RecyclerView list;
    private final int action;

    BindAdapterObserver(BubbleChatActivity.BubbleChatFragment fragment, RecyclerView list, int action) {
        this.fragment = fragment;
        this.list = list;
        this.action = action;
    }

    @Override
    public void onChanged(Buddy buddy) {
        if (buddy != null) {
            BubbleChatActivity.BubbleChatFragment.bindAdapter(fragment, list, buddy);
        }
    }
}
