package le;

import android.view.View;

/** Pads a view by the insets it is given, on top of its own padding. */
public final class InsetsHelper {

    private final View view;
    private final int left, top, right, bottom;

    public InsetsHelper(View view) {
        this.view = view;
        left = view.getPaddingLeft();
        top = view.getPaddingTop();
        right = view.getPaddingRight();
        bottom = view.getPaddingBottom();
    }

    public void apply(int l, int t, int r, int b) {
        view.setPadding(left + l, top + t, right + r, bottom + b);
    }
}
