package com.dorraro.voice;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class SpacingDecoration extends RecyclerView.ItemDecoration {
	final int spacing;

	SpacingDecoration(final int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
							   @NonNull RecyclerView parent,
							   @NonNull RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Horizontal gap only: each item gets spacing on both sides, so neighbours are 2 × spacing
		// apart.
		outRect.set(spacing, 0, spacing, 0);
	}
}
