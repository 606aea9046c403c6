/*
 * Gives the red dot its drawable as its slide-in starts and shakes it when the slide ends.
 * MapPage.onViewDetached cleared the drawable, so the dot stays blank until it moves.
 */
package com.velbetro.sayhi.tutor;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velbetro.sayhi.R;

class MapRedDotListener extends TutorActivity.SimpleAnimationListener {

    final MapMenuEndCallback callback;

    MapRedDotListener(MapMenuEndCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        final MapMenuAnimListener listener = callback.listener;
        final Animation shake = AnimationUtils.loadAnimation(listener.blueDot.getContext(), R.anim.shake);
        listener.redDot.startAnimation(shake);
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        callback.listener.redDot.setImageResource(R.drawable.tutor_map_dot_red);
    }
}
