/*
 * Paints six fixed header images on a single view. onSizeChanged places each image from its
 * intrinsic size and the view's width and height, and onDraw only draws them in order, so later
 * images cover earlier ones where they overlap.
 */
package com.renlevik.plugin.moxi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.moxi_app.R;

public class MoxiMainHeadView extends View {
    private final Drawable headerDrawable1;
    private final Drawable headerDrawable2;
    private final Drawable headerDrawable3;
    private final Drawable headerDrawable4;
    private final Drawable headerDrawable5;
    private final Drawable headerDrawable6;

    public MoxiMainHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoxiMainHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        headerDrawable1 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header1);
        headerDrawable2 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header2);
        headerDrawable3 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header3);
        headerDrawable4 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header4);
        headerDrawable5 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header5);
        headerDrawable6 = ContextCompat.getDrawable(context, R.drawable.moxi_main_header6);
    }

    /**
     * Resets the rect to the image's intrinsic size at the origin, so each offset below starts
     * from 0,0 and one Rect can be reused.
     */
    private static void measureDrawable(final Drawable drawable, Rect rect) {
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        headerDrawable1.draw(canvas);
        headerDrawable2.draw(canvas);
        headerDrawable3.draw(canvas);
        headerDrawable4.draw(canvas);
        headerDrawable5.draw(canvas);
        headerDrawable6.draw(canvas);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Rect rect = new Rect();

        measureDrawable(headerDrawable1, rect);
        headerDrawable1.setBounds(rect.left, rect.top, rect.right, rect.bottom);

        measureDrawable(headerDrawable2, rect);
        // Bottom-aligned at one sixth of the width. With w=600, h=300 and a 100x50 image, the
        // bounds are 100,250,200,300.
        rect.offset(w / 6, h - rect.height());
        headerDrawable2.setBounds(rect.left, rect.top, rect.right, rect.bottom);

        measureDrawable(headerDrawable3, rect);
        rect.offset(w / 3, h / 4);
        headerDrawable3.setBounds(rect.left, rect.top, rect.right, rect.bottom);

        measureDrawable(headerDrawable4, rect);
        // Centred horizontally along the top edge.
        rect.offset(w / 2 - rect.width() / 2, 0);
        headerDrawable4.setBounds(rect.left, rect.top, rect.right, rect.bottom);

        measureDrawable(headerDrawable5, rect);
        // Left edge at three quarters of the width. With h=300 and a 60-high image, the top is
        // 240-80=160 and the bottom is 220.
        rect.offset(w * 3 / 4, h * 4 / 5 - rect.height() * 4 / 3);
        headerDrawable5.setBounds(rect.left, rect.top, rect.right, rect.bottom);

        measureDrawable(headerDrawable6, rect);
        // Right-aligned, with the bottom raised a third of the image's height above the view's
        // bottom.
        rect.offset(w - rect.width(), h - rect.height() * 4 / 3);
        headerDrawable6.setBounds(rect.left, rect.top, rect.right, rect.bottom);
    }
}
