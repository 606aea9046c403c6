package anim;

import android.view.animation.Interpolator;

/**
 * The ease-out curve the reveal views animate with: fast at first, slowing to a stop at 1.
 */
public final class ViewInterpolators implements Interpolator {

    public static Interpolator create() {
        return new ViewInterpolators();
    }

    @Override
    public float getInterpolation(float input) {
        final float t = 1f - input;
        return 1f - t * t;
    }
}
