package com.velbetro.sayhi;

import android.view.View;

/** A tap on an animation of the list opens its options (send, view, save, share). */
class AnimItemClickListener implements View.OnClickListener {
    private final int action;
    private final AnimListActivity.AnimAdapter adapter;
    private final AnimListActivity.AnimViewHolder holder;

    AnimItemClickListener(int action, AnimListActivity.AnimAdapter adapter, AnimListActivity.AnimViewHolder holder) {
        this.action = action;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        AnimListActivity.AnimAdapter.showOptionsDialog(adapter, holder);
    }
}
