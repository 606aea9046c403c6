package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

class ImageTouchListener implements View.OnTouchListener {
    ImageTouchListener(ImageViewActivity2 a) {
        activity = a;
    }

    private final ImageViewActivity2 activity;

    /**
     * Each touch reshows the zoom controls and schedules their hiding. Returning false lets the
     * view still handle the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageViewActivity2.showZoomControls(activity);
        ImageViewActivity2.scheduleHideZoom(activity);
        return false;
    }
}
