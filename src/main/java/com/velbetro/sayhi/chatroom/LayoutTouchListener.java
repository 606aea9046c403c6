package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on the share panel's background, outside its buttons, closes the panel.
 */
final class LayoutTouchListener implements View.OnTouchListener {
    private final Activity activity;
    private final View root;

    LayoutTouchListener(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == root && event.getAction() == MotionEvent.ACTION_UP) {
            activity.finish();
        }
        return true;
    }
}
