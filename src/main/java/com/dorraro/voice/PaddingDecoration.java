/*
 * Gives every item of a list a one-pixel gap on its left, top and right sides.
 */
package com.dorraro.voice;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class PaddingDecoration extends RecyclerView.ItemDecoration {

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
							   @NonNull RecyclerView parent,
							   @NonNull RecyclerView.State state) {
		// The values are raw pixels and leave no gap below.
		outRect.set(1, 1, 1, 0);
	}
}
