package com.velbetro.sayhi.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One mask page: its grid.
 */
final class PageViewHolder extends RecyclerView.ViewHolder {

    PageViewHolder(View grid) {
        super(grid);
    }
}
