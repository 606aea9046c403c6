/*
 * A StrokeTextView set up as a button. It is clickable and centred, with the same bottom padding
 * on the text and on its outline layer, so the two layers stay aligned.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

public class StrokeButton extends StrokeTextView {

    public StrokeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPadding();
    }

    private void initPadding() {

        setClickable(true);

        // 5 dp converted to pixels and truncated, e.g. density 2.75 gives 13 px.
        int padding = (int) (5 * getResources().getDisplayMetrics().density);

        setPadding(0, 0, 0, padding);

        OutTextView outlineView = this.outlineView;

        padding = (int) (5 * getResources().getDisplayMetrics().density);
        outlineView.setPadding(0, 0, 0, padding);
        setGravity(Gravity.CENTER);
    }

    public StrokeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPadding();
    }

}
