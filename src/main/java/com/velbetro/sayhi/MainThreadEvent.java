package com.velbetro.sayhi;

/** Redraws one cell of the animation grid once its animation is built. */
class MainThreadEvent implements Runnable {
    private final AnimListActivity.AnimAdapter adapter;
    private final int position;

    MainThreadEvent(AnimListActivity.AnimAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(position);
    }
}
