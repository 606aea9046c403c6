/*
 * Gives each item of the search grid the same inset on all four sides, so two neighbouring cells
 * end up twice the spacing apart; for example, 2 px each side leaves a 4 px gap.
 */
package com.velbetro.sayhi.viewhelper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class SearchSpacingDecoration extends RecyclerView.ItemDecoration {
    final int spacing;

    SearchSpacingDecoration(int spac) {
        this.spacing = spac;
    }

    @Override
    public final void getItemOffsets(final Rect outRect,
                                     final View view,
                                     final RecyclerView parent,
                                     final RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
