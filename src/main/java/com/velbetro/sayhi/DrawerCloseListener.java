package com.velbetro.sayhi;

import android.widget.SlidingDrawer;

/**
 * When the app drawer closes, its list is read again (an app may have been installed meanwhile).
 */
class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

    final Chatroulette activity;
    final SlidingDrawer drawer;

    DrawerCloseListener(Chatroulette activity, SlidingDrawer drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    @Override
    public void onDrawerClosed() {
        activity.drawerAdapter.refresh();
    }
}
