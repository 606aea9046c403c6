package com.velbetro.sayhi.profile;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The white flash of a taken frame: fades the flash view out and hides it.
 */
final class FlashAnimation extends AlphaAnimation {

    FlashAnimation(final View flashView) {
        super(1f, 0f);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flashView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
