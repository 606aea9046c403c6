package common.customview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Draws a header view above a list's first row (every column's first item in a grid), leaving room for it.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {
    private final View header;

    public HeaderDecoration(View header) {
        this.header = header;
    }

    private static boolean inFirstRow(View child, RecyclerView parent) {
        final int position = parent.getChildAdapterPosition(child);
        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        final int spans = lm instanceof StaggeredGridLayoutManager ? ((StaggeredGridLayoutManager) lm).getSpanCount() : 1;
        return position >= 0 && position < spans;
    }

    private void measure(RecyclerView parent) {
        if (header.getMeasuredWidth() != parent.getWidth()) {
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (inFirstRow(view, parent)) {
            measure(parent);
            outRect.top = header.getMeasuredHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                measure(parent);
                c.save();
                c.translate(0, child.getTop() - header.getMeasuredHeight());
                header.draw(c);
                c.restore();
                return;
            }
        }
    }
}
