/*
 * Shrinks a view's layout height linearly from the given starting height to zero, and on the final
 * frame hides it with GONE.
 */
package common.customview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class CollapseAnimation extends Animation {
    final int initialHeight;
    final View view;

    /** Without an accordion: ExpandableLayoutView animates its content alone. */

    CollapseAnimation(View view, int initialHeight) {

        this(null, view, initialHeight);

    }


    CollapseAnimation(ExpandableCardView accordion, View view, int initialHeight) {
        this.view = view;
        this.initialHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The last frame sets GONE rather than height 0, which takes the view out of layout; its
        // height parameter stays at the value the previous frame set.
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            // With initialHeight 400 at interpolatedTime 0.25, the height becomes 400 - 100 = 300,
            // and requestLayout applies it.
            view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
