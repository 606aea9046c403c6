/*
 * Sizes an image view so its height follows its width, at a ratio read from XML attributes; both
 * ratios default to 1, which gives a square.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velbetro.sayhi.R;
import ee.StyleAttrs;

public class AutoHeightImageView extends AppCompatImageView {

    private int widthRatio = 1;
    private int heightRatio = 1;

    public AutoHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.AUTO_HEIGHT_IMAGE_VIEW);
        heightRatio = a.getInteger(R.styleable.AutoHeightImageView_ahXHeightRatio, 1);
        widthRatio = a.getInteger(R.styleable.AutoHeightImageView_ahWidthRatio, 1);
        a.recycle();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int calculatedWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Multiplying before dividing keeps integer precision, and widthRatio must not be 0.
        // Example: a measured width of 420 with 10 padding on each side gives 400, and a
        // height:width ratio of 3:4 gives 3 * 400 / 4 = 300, plus vertical padding.
        final int calculatedHeight = heightRatio * calculatedWidth / widthRatio;

        // 顯式设置ImageView的测量尺寸
        setMeasuredDimension(calculatedWidth + getPaddingLeft() + getPaddingRight(), calculatedHeight + getPaddingTop() + getPaddingBottom());
    }
}
