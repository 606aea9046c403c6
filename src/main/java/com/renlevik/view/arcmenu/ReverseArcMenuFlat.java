/*
 * Lays the arc menu out against the bottom-right corner, using a ReverseArcMenuLayout. onLayout
 * pulls the right edge in by the parent's left padding and the bottom up by its top padding, and
 * then centers the center view on the menu's reported point.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ReverseArcMenuFlat extends ArcMenuFlat {
    public ReverseArcMenuFlat(Context context, AttributeSet attrs) {
        super(context, attrs, 0, new ReverseArcMenuLayout(context), false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View p = (View) getParent();
        final int paddingTop = 0 + p.getPaddingTop();
        final int paddingLeft = 0 + p.getPaddingLeft();

        r -= paddingLeft;
        arcMenu.layout(
                r - arcMenu.getMeasuredWidth(),
                b - arcMenu.getMeasuredHeight(),
                r,
                b - paddingTop
        );

        layoutCenterView();
    }

    public ReverseArcMenuFlat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, new ReverseArcMenuLayout(context), false);
    }
}
