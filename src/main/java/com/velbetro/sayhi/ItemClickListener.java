package com.velbetro.sayhi;

/** The animation grid's listener: it carries the screen and the pack the options dialog needs. */
class ItemClickListener implements AnimListActivity.AnimAdapter.OnAnimActionListener {
    final AnimListActivity activity;
    final String pkg;

    ItemClickListener(AnimListActivity activity, String pkg) {
        this.activity = activity;
        this.pkg = pkg;
    }
}
