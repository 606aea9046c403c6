package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

/** Touches on the viewer's bar layer (ImageViewActivity) go to its TouchHelper; the buttons still get them. */
class ImageTouchListener2 implements View.OnTouchListener {
    private final ImageViewActivity activity;
    private final TouchHelper helper;

    ImageTouchListener2(ImageViewActivity activity, TouchHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        helper.handle(event);
        // taken, so the rest of the gesture (the up of a tap, a double tap) reaches the gesture reader
        return true;
    }
}
