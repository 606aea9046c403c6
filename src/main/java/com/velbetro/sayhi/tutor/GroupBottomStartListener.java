/*
 * Puts the third group drawable into the bottom icon as its slide-in begins, so the icon stays
 * blank until it moves after a reset cleared it.
 */
package com.velbetro.sayhi.tutor;

import android.view.animation.Animation;

import com.velbetro.sayhi.R;

class GroupBottomStartListener extends TutorActivity.SimpleAnimationListener {

    final GroupSlideEndCallback callback;

    GroupBottomStartListener(GroupSlideEndCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        callback.bottomIcon.setImageResource(R.drawable.tutor_groups3);
    }
}
