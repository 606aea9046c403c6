/*
 * Makes one target view visible when the animation it listens to ends; startArrowAnimations uses
 * it to reveal each arrow once its rotation ends.
 */
package com.renlevik.view.arcmenu;

import android.view.View;
import android.view.animation.Animation;

class ShowOnEndListener implements Animation.AnimationListener {
    final View target;

    ShowOnEndListener(ArcMenuBase menu, View target) {
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        target.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }
}
