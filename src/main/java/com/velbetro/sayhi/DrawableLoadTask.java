package com.velbetro.sayhi;

/** Builds one animation of the grid off the UI thread. */
class DrawableLoadTask implements Runnable {
    private final AnimListActivity.AnimAdapter adapter;
    private final String name;
    private final int position;
    private final int action;

    DrawableLoadTask(AnimListActivity.AnimAdapter adapter, String name, int position, int action) {
        this.adapter = adapter;
        this.name = name;
        this.position = position;
        this.action = action;
    }

    @Override
    public void run() {
        AnimListActivity.AnimAdapter.loadDrawable(adapter, name, position);
    }
}
