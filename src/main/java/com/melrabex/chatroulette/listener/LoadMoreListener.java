package com.melrabex.chatroulette.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when a list is scrolled down to its end.
 */
public class LoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onLoadMore();
        }
    }

    /** The end is reached: the next page is due. */
    public void onLoadMore() {
    }
}
