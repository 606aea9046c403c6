/*
 * Grows a view's layout height linearly from zero to the given full height, then sets WRAP_CONTENT
 * on the last frame so the view goes on sizing to its content.
 */
package common.customview;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation {
    final int fullHeight;
    final View view;

    /** Without an accordion: ExpandableLayoutView animates its content alone. */
    ExpandAnimation(View view, int fullHeight) {
        this(null, view, fullHeight);
    }

    ExpandAnimation(ExpandableCardView accordion, View view, int fullHeight) {
        this.view = view;
        this.fullHeight = fullHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // With fullHeight 600 at interpolatedTime 0.5, the height is 300; requestLayout below
        // applies each new height.
        int height = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT :
                (int) (interpolatedTime * fullHeight);

        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
