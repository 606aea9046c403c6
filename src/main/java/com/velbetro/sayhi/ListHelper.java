package com.velbetro.sayhi;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/** Layout managers of the app's plain lists. */
public final class ListHelper {

    private ListHelper() {
    }

    /** A single vertical column; reverse puts the first item at the bottom. */
    public static RecyclerView.LayoutManager createLayoutManager(boolean reverse) {
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(1, RecyclerView.VERTICAL);
        lm.setReverseLayout(reverse);
        return lm;
    }
}
