package support;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Leaves one dp between the rows of a list. */
public final class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ListSpacingDecoration(Context context) {
        space = Math.round(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
