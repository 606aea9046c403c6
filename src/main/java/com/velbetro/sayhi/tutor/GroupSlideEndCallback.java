/*
 * Runs when the group page's custom action-bar animation ends and starts the next step: three
 * icons slide into place over 800 ms each, from the left, from the right and from below. Each
 * slide's start listener puts a drawable into its icon. A GroupHintRunnable posted for the same
 * 800 ms then swaps the action bar for the hint text. The fields hold the views of one attach so
 * those listeners can reach them through this object.
 */
package com.velbetro.sayhi.tutor;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import common.customview.ActionBarView;

class GroupSlideEndCallback implements ActionBarView.AnimationEndListener {

    final ActionBarView actionBarView;
    final ImageView leftIcon;
    final ImageView rightIcon;
    final ImageView bottomIcon;
    final View rootView;

    GroupSlideEndCallback(TutorActivity.GroupPage page, ImageView leftIcon, ImageView rightIcon, ActionBarView actionBarView, View rootView, ImageView bottomIcon) {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.actionBarView = actionBarView;
        this.rootView = rootView;
        this.bottomIcon = bottomIcon;
    }

    @Override
    public void onAnimationEnd() {
        // Starts one parent width to the left of its place (-1.0 relative to parent on X) and ends
        // at its layout position; Y does not move.
        TranslateAnimation taLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        taLeft.setDuration(800);
        taLeft.setAnimationListener(new GroupLeftStartListener(this));
        // Mirror of the left slide, starting one parent width to the right.
        TranslateAnimation taRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        taRight.setDuration(800);
        taRight.setAnimationListener(new GroupRightStartListener(this));
        // Starts one parent height below its place and rises to it; X does not move.
        TranslateAnimation taBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        taBottom.setDuration(800);
        // The 800 ms delay equals the slide duration, so the hint step runs as the icons land.
        actionBarView.postDelayed(new GroupHintRunnable(this), 800);
        taBottom.setAnimationListener(new GroupBottomStartListener(this));
        leftIcon.startAnimation(taLeft);
        rightIcon.startAnimation(taRight);
        bottomIcon.startAnimation(taBottom);
    }
}
