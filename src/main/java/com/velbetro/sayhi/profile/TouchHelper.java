package com.velbetro.sayhi.profile;

import android.view.MotionEvent;

/** Hands touches on the viewer's bar layer to the picture's gesture reader and keeps the controls up. */
class TouchHelper {
    private final ImageViewActivity activity;

    TouchHelper(ImageViewActivity activity) {
        this.activity = activity;
    }

    void handle(MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        ImageViewActivity.showZoomControls(activity);
        activity.scheduleHide();
    }
}
