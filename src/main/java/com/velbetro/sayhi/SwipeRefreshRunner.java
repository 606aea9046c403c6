/*
 * Sets a SwipeRefreshLayout's refreshing state to the flag given at construction, wrapped as a
 * Runnable so the call can run later.
 */
package com.velbetro.sayhi;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class SwipeRefreshRunner implements Runnable {
    SwipeRefreshRunner(boolean refreshing, SwipeRefreshLayout v) {
        mV = v;
        mR = refreshing;
    }

    @Override
    public void run() {
        if (mR) {
            mV.setRefreshing(true);
        } else {
            mV.setRefreshing(false);
        }
    }

    final boolean mR;
    final SwipeRefreshLayout mV;
}
