package app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

/**
 * Draws the splitter drawable between RecyclerView children. A vertical list gets a line below each
 * child; a horizontal one a line to the right of each child.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private final int dividerSize;
    private int orientation;

    public DividerDecoration(Context context, int orientation) {
        Drawable drawableOrNull = ThemeUtils.getDrawableOrNull(context, R.drawable.splitter);
        this.divider = drawableOrNull;
        // Only HORIZONTAL and VERTICAL are accepted. Any other value throws before the final
        // dividerSize is assigned.
        if (orientation == RecyclerView.HORIZONTAL || orientation == RecyclerView.VERTICAL) {
            this.orientation = orientation;
            this.dividerSize = ThemeUtils.tintDrawableAndGetSize(context, drawableOrNull);
            return;
        }
        throw new IllegalArgumentException("invalid orientation");
    }

    /**
     * Reserves space after every item. In a vertical list this is the drawable's intrinsic height
     * below the item; otherwise it is its intrinsic width to the right.
     */
    @Override
    public void getItemOffsets(Rect rect, int i, RecyclerView recyclerView) {
        if (this.orientation == RecyclerView.VERTICAL) {
            rect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            rect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView) {
        if (this.orientation == RecyclerView.VERTICAL) {
            int paddingLeft = recyclerView.getPaddingLeft();
            int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                // The bottom margin is added so the line starts past the child's margin. The line
                // spans the padded width, and its thickness is dividerSize.
                int top = childAt.getBottom() + layoutParams.bottomMargin;
                this.divider.setBounds(paddingLeft, top, width, this.dividerSize + top);
                this.divider.draw(canvas);
            }
            return;
        }
        int paddingTop = recyclerView.getPaddingTop();
        int height = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        int childCount2 = recyclerView.getChildCount();
        for (int i = 0; i < childCount2; i++) {
            View childAt2 = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams layoutParams2 = (RecyclerView.LayoutParams) childAt2.getLayoutParams();
            // This mirrors the vertical-list case: the line starts past the right margin and spans
            // the padded height.
            int right = childAt2.getRight() + layoutParams2.rightMargin;
            this.divider.setBounds(right, paddingTop, this.dividerSize + right, height);
            this.divider.draw(canvas);
        }
    }
}
