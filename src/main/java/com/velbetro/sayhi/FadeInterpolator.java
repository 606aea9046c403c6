package com.velbetro.sayhi;

import android.view.animation.Interpolator;

/**
 * Eases a fade in and out: slow at both ends, quickest in the middle.
 */
final class FadeInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (1 - Math.cos(input * Math.PI)) / 2f;
    }
}
