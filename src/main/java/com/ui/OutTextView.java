/*
 * A plain AppCompatTextView that StrokeTextView uses as the second layer, painted with a stroke to
 * draw the outline under its text.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

class OutTextView extends AppCompatTextView {
    public OutTextView(final Context c, final AttributeSet s) {
        super(c, s);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public OutTextView(final Context c, final AttributeSet s, final int def) {
        super(c, s, def);
    }
}
