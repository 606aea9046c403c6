/*
 * Closes the large-avatar screen with a transition when a touch on the view is released.
 */
package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

import common.utils.Navigator;

class AvatarTouchListener implements View.OnTouchListener {
    AvatarTouchListener(LargeAvatarActivity a) {
        activity = a;
    }

    private final LargeAvatarActivity activity;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Navigator.finishWithTransition(activity, true);
        }
        // Returning true consumes the whole gesture, so this listener keeps receiving its events
        // up to ACTION_UP.
        return true;
    }
}
