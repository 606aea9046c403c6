/*
 * Second step of the birthday screen's reveal: once the subtitle's slide-in animation ends, it
 * makes the tap view held by PushUpAnimatorListener visible and fades it in.
 */
package com.velbetro.sayhi.profile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class FadeInAnimationListener implements Animation.AnimationListener {
    final PushUpAnimatorListener pushUpListener;

    FadeInAnimationListener(PushUpAnimatorListener m) {
        pushUpListener = m;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        pushUpListener.tapView.setVisibility(View.VISIBLE);
        pushUpListener.tapView.startAnimation(AnimationUtils.loadAnimation(pushUpListener.activity, android.R.anim.fade_in));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // NO OP
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // NO OP
    }
}
