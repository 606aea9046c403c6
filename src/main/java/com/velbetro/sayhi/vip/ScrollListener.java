/*
 * Scroll listener added to the user list; its state-change callback does nothing.
 */
package com.velbetro.sayhi.vip;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public final void onScrollStateChanged(final RecyclerView rv, final int newState) {
    }
}
