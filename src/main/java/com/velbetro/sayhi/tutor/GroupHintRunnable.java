/*
 * Second step of the group page after the icon slides: posted to run 800 ms after they start, as
 * those 800 ms slides end, it fades out and hides the custom action bar, then fades in the group
 * hint text.
 */
package com.velbetro.sayhi.tutor;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.velbetro.sayhi.R;

import common.customview.ActionBarView;

class GroupHintRunnable implements Runnable {

    final GroupSlideEndCallback callback;

    GroupHintRunnable(GroupSlideEndCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final ActionBarView actionBarView = callback.actionBarView;
        Animation fadeOutAnim = AnimationUtils.loadAnimation(actionBarView.getContext(), android.R.anim.fade_out);
        callback.actionBarView.startAnimation(fadeOutAnim);
        // Hidden right after the fade starts; GroupPage.onViewAttached makes it visible again on
        // the next attach.
        callback.actionBarView.setVisibility(View.INVISIBLE);

        final TextView tv = (TextView) callback.rootView.findViewById(R.id.tv_group_hint);
        TutorActivity.fadeInText(tv, 0);
    }
}
