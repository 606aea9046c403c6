/*
 * Starts the reveal once the candle's Lottie animation ends: it shows the subtitle and slides it
 * up. A FadeInAnimationListener then shows the tap view after that slide. Both steps run from
 * BirthdayCandleActivity, which supplies the views.
 */
package com.velbetro.sayhi.profile;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.velbetro.sayhi.R;

final class PushUpAnimatorListener implements Animator.AnimatorListener {

    /**
     * Package-visible so FadeInAnimationListener can read the activity and the tap view.
     */
    final BirthdayCandleActivity activity;
    final TextView subtitleView;
    final View tapView;

    PushUpAnimatorListener(BirthdayCandleActivity activity, TextView subtitleView, View tapView) {
        this.activity = activity;
        this.subtitleView = subtitleView;
        this.tapView = tapView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The subtitle is made visible before its animation starts so the slide-in is seen.
        subtitleView.setVisibility(View.VISIBLE);
        Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
        slideIn.setAnimationListener(new FadeInAnimationListener(this));
        subtitleView.startAnimation(slideIn);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
