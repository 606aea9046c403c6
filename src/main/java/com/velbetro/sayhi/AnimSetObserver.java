package com.velbetro.sayhi;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import common.utils.AnimPack;

/** The loaded pack fills the animation grid. */
class AnimSetObserver implements Observer<AnimPack> {
    private final AnimListActivity activity;
    private final RecyclerView list;
    private final ItemClickListener listener;

    AnimSetObserver(AnimListActivity activity, RecyclerView list, ItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public void onChanged(AnimPack pack) {
        if (pack != null) {
            list.setAdapter(new AnimListActivity.AnimAdapter(activity, pack, listener));
        }
    }
}
