/*
 * Gives every RecyclerView item the same horizontal padding on both sides and none above or below,
 * so neighbouring items end up two spacings apart.
 */
package com.dorraro.voice;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class SpacingDecoration extends RecyclerView.ItemDecoration {
    final int spacing;

    SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacing, 0, spacing, 0);
    }
}
