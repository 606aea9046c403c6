package com.velbetro.sayhi.tutor;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows a hint text as its fade-in begins; delay is the wait, in ms, the caller asked for
 * before the fade.
 */
class FadeInTextListener extends TutorActivity.SimpleAnimationListener {

    final int delay;
    final TextView tv;

    FadeInTextListener(int delay, TextView tv) {
        this.delay = delay;
        this.tv = tv;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        tv.setVisibility(View.VISIBLE);
    }
}
