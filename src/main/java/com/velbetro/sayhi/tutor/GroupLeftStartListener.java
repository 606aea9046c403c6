/*
 * Sets the first group drawable on the left icon as its slide-in starts; until then it keeps the
 * empty drawable GroupPage.onViewDetached left.
 */
package com.velbetro.sayhi.tutor;

import android.view.animation.Animation;

import com.velbetro.sayhi.R;

class GroupLeftStartListener extends TutorActivity.SimpleAnimationListener {

    final GroupSlideEndCallback callback;

    GroupLeftStartListener(GroupSlideEndCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        callback.leftIcon.setImageResource(R.drawable.tutor_groups1);
    }
}
