/*
 * Gives RecyclerView items a fixed spacing; the top edge is never set.
 */
package app.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final Object tag = view.getTag();
        // A view tagged with Integer 0 gets spacing only below it; an untagged view or one with a
        // non-Integer tag falls through to the full spacing.
        if(tag!=null && tag instanceof Integer) {
            if((int)view.getTag() == 0) {
                outRect.bottom = spacing;
                return;
            }
        }
        // Every other view gets spacing on the left, right and bottom.
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
