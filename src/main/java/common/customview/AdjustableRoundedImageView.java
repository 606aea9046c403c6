/*
 * Measures a rounded image view on API levels below 18, where the unconstrained side is sized from
 * the drawable's aspect ratio. This applies only when exactly one measure spec is EXACTLY and view
 * bounds are adjusted; every other case goes to the superclass. hasPressDelayingParent decides
 * whether the derived size is clamped to the spec size.
 */
package common.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Version of {@link RoundedImageView} which respects the <code>adjustViewBounds</code> property
 * below API 18.
 * <p/>
 * <ul> <li>If <code>adjustViewBounds</code> is false, then don't touch the values set by
 * {@link #onMeasure(int, int)}</li> <li>Otherwise, scale the dimension which hasn't been set to
 * keep the aspect ratio</li>
 * </ul>
 */

public class AdjustableRoundedImageView extends RoundedImageView {

    public AdjustableRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustableRoundedImageView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // JELLY_BEAN_MR2 is API 18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }


        final Drawable d = getDrawable();
        // Without a drawable or a positive intrinsic size there is no aspect ratio, and dividing
        // by a zero size is avoided.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // getAdjustViewBounds() only exists from API 16; before that, always adjust
        boolean if16 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? getAdjustViewBounds() : true;

        if (if16) {
            final int origW = d.getIntrinsicWidth();
            final int origH = d.getIntrinsicHeight();

            int h = MeasureSpec.getSize(heightMeasureSpec);
            int w = MeasureSpec.getSize(widthMeasureSpec);

            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            int wMode = MeasureSpec.getMode(widthMeasureSpec);

            if (hMode == MeasureSpec.EXACTLY && wMode != MeasureSpec.EXACTLY) {

                // Multiplies before dividing to keep integer precision: a 200x100 drawable with
                // exact height 50 gives 200*50/100 = 100.
                int newW = origW * h / origH;

                // Inside a press-delaying ancestor the derived width is used unclamped; otherwise
                // it is capped at the spec width.
                if (hasPressDelayingParent()) {
                    setMeasuredDimension(newW, h);
                } else {
                    setMeasuredDimension(Math.min(newW, w), Math.min(h, h));
                }

            } else if (wMode == MeasureSpec.EXACTLY && hMode != MeasureSpec.EXACTLY) {

                // A 200x100 drawable with exact width 300 gives 100*300/200 = 150, capped at the
                // spec height when there is no press-delaying ancestor.
                int newH = origH * w / origW;

                if (hasPressDelayingParent()) {
                    setMeasuredDimension(w, newH);
                } else {
                    setMeasuredDimension(Math.min(w, w), Math.min(newH, h));
                }

            } else {
                // Both sides exact or neither exact leaves no single side to derive.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Walks up the ancestors until it reaches null or a parent that is not a ViewGroup, returning
     * true at the first one whose shouldDelayChildPressedState is true.
     */
    private boolean hasPressDelayingParent() {
        ViewParent parent = getParent();
        while (parent != null && parent instanceof ViewGroup) {
            if (((ViewGroup) parent).shouldDelayChildPressedState()) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

}
