package com.velbetro.sayhi;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

/**
 * Plays a loaded Lottie animation in its drawable, looping.
 */
class AnimationLoadListener implements LottieListener<LottieComposition> {
    private final LottieDrawable drawable;

    AnimationLoadListener(LottieDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onResult(LottieComposition composition) {
        drawable.setComposition(composition);
        drawable.setRepeatCount(LottieDrawable.INFINITE);
        drawable.playAnimation();
    }
}
