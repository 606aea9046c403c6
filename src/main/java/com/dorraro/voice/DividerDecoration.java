/*
 * Draws a 1-pixel line under each visible row and fills the space below the last row with a second
 * color. getItemOffsets reserves that pixel at each item's bottom, and onDraw paints it.
 */
package com.dorraro.voice;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class DividerDecoration extends RecyclerView.ItemDecoration {
    final Paint paint;

    DividerDecoration(Paint paint) {
        super();
        this.paint = paint;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        int i;
        for(i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            Paint linePaint = this.paint;
            // fill the space below the last item
            if(i == childCount - 1 && child.getBottom() < parent.getHeight()) {
                linePaint.setColor(-905969664);
                canvas.drawRect(child.getLeft(), child.getBottom() + 1, child.getRight(), parent.getHeight(), this.paint);
            }

            linePaint.setColor(1593835520);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, this.paint);
        }
    }
}
