package com.dorraro.voice;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Keeps the room's seats apart: spacing on each side and below. */
final class SeatSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    SeatSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        outRect.set(spacing, 0, spacing, spacing);
    }
}
