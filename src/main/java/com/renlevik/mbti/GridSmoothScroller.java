package com.renlevik.mbti;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/** The intro grid's scroller: a slow, steady drift instead of a quick jump. */
public final class GridSmoothScroller extends LinearSmoothScroller {

    public GridSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // 40x slower than the default 25 ms per inch
        return 1000f / displayMetrics.densityDpi;
    }
}
