/*
 * Same bottom-right placement with a ReverseArcMenuLayout, but built touchable, so the center view
 * is a floating action button. With r 1080, b 1800, a 400x400 menu and padding 16, the menu gets
 * bounds 664, 1400, 1064, 1784.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ReverseArcMenuFlatTouchable extends ArcMenuFlat {
    public ReverseArcMenuFlatTouchable(Context context, AttributeSet attrs) {
        super(context, attrs, 0, new ReverseArcMenuLayout(context), true);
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

    public ReverseArcMenuFlatTouchable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, new ReverseArcMenuLayout(context), true);
    }
}
