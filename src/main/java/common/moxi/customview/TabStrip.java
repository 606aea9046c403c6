package common.moxi.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside SlidingTabLayout: optional fixed tab widths, and a bar under the selected
 * tab that follows the pager while it scrolls.
 */
class TabStrip extends LinearLayout {

    private final Paint indicator = new Paint();
    private final int indicatorHeight;
    private int[] tabWidths;
    private int position;
    private float offset;

    TabStrip(Context context) {
        super(context);
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
        indicator.setColor(Color.WHITE);
    }

    void setTabWidths(int[] widths) {
        this.tabWidths = widths;
        requestLayout();
    }

    /** The pager is offset (0..1) of the way from the tab at position to the next one. */
    void setScrollPosition(float offset, int position) {
        this.position = position;
        this.offset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    public void addView(View child) {
        // A tab past the given widths keeps its own layout params.
        final int index = getChildCount();
        if (tabWidths != null && index < tabWidths.length) {
            super.addView(child, new LayoutParams(tabWidths[index], LayoutParams.WRAP_CONTENT));
        } else {
            super.addView(child);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        final View tab = getChildAt(position);
        int left = tab.getLeft();
        int right = tab.getRight();
        if (offset > 0f && position < getChildCount() - 1) {
            final View next = getChildAt(position + 1);
            left = (int) (offset * next.getLeft() + (1f - offset) * left);
            right = (int) (offset * next.getRight() + (1f - offset) * right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicator);
    }
}
