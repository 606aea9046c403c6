package com.velbetro.sayhi.vip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/**
 * A {@link android.view.SurfaceView} that can be adjusted to a specified aspect
 * ratio.
 */
public class AutoFitSurfaceView extends SurfaceView {

	private int ratioWidth = 0;
	private int ratioHeight = 0;

    public AutoFitSurfaceView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitSurfaceView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public final void setAspectRatio(final int width, final int height) {
        // Zero is accepted and turns the ratio off; only negative values are rejected.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // A zero in either ratio term means no ratio is set, so the view takes the full spec
        // sizes.
        if (ratioWidth != 0 && ratioHeight != 0) {
        	// Fits the largest box of the ratio inside the spec. For example, 1080x1920 with ratio
        	// 3:4 gives 1080 < 1920*3/4 = 1440, so the result is 1080x1440.
        	if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    	else {
            setMeasuredDimension(width, height);
        }
    }
}
