package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layout that measures itself to match a specified aspect ratio.
 */
public class AspectFrameLayout extends FrameLayout {
    /**
     * A value of zero or below leaves the measure specs unchanged. The setter allows zero.
     */
    private double aspectRatio = -1;

    /**
     * Constructor.
     *
     * @param context Current context for inflating resources.
     * @param attrs Binding attributes.
     */
    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the desired aspect ratio. The value is width / height.
     *
     * @param ratio refers to the aspect ratio of the view. e.g. to set the width to be 1.5 times the
     *              height, set {@code ratio=1.5}
     */
    public final void setAspectRatio(double ratio) {
        if (ratio < 0) {
            throw new IllegalArgumentException();
        }
        // An equal ratio skips requestLayout, so repeated calls cost no layout pass.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int initialWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            final int verticalPadding = getPaddingTop() + getPaddingBottom();
            // The ratio applies to the content box: padding is removed here and added back after
            // resizing.
            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;

            final double viewAspectRatio = (double) initialWidth / initialHeight;
            // Relative mismatch. For example, 900x600 content (1.5) with a ratio of 2.0 gives
            // 2.0/1.5 - 1 = 0.33 > 0, so the height becomes 900/2.0 = 450.
            final double aspectDifference = aspectRatio / viewAspectRatio - 1;

            // Within 1% the original specs are kept, including their modes.
            if (Math.abs(aspectDifference) < 0.01) {
                // aspectDifference is close to 0
                // No changes necessary
            }
            else {
                if (aspectDifference > 0) {
                    // width priority
                    initialHeight = (int) (initialWidth / aspectRatio);
                }
                else {
                    // height priority
                    initialWidth = (int) (initialHeight * aspectRatio);
                }
                initialWidth += horizontalPadding;
                initialHeight += verticalPadding;
                // EXACTLY forces the corrected size whatever the incoming mode was.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(initialWidth, View.MeasureSpec.EXACTLY);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(initialHeight, View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
