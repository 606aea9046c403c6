/*
 * Sets the second group drawable on the right icon as its slide-in starts; until then it keeps the
 * empty drawable GroupPage.onViewDetached left.
 */
package com.velbetro.sayhi.tutor;

import android.view.animation.Animation;

import com.velbetro.sayhi.R;

class GroupRightStartListener extends TutorActivity.SimpleAnimationListener {

    final GroupSlideEndCallback callback;

    GroupRightStartListener(GroupSlideEndCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        callback.rightIcon.setImageResource(R.drawable.tutor_groups2);
    }
}
