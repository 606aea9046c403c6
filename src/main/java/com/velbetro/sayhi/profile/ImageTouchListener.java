package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

class ImageTouchListener implements View.OnTouchListener {
    ImageTouchListener(ImageViewActivity2 a) {
        activity = a;
        viewer = null;
    }

    /** The touch listener of the older viewer's picture (ImageViewActivity). */
    ImageTouchListener(ImageViewActivity a) {
        activity = null;
        viewer = a;
    }

    private final ImageViewActivity2 activity;
    private final ImageViewActivity viewer;

    /**
     * Each touch reshows the zoom controls and schedules their hiding. Returning false lets the
     * view still handle the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (viewer != null) {
            // the older viewer reads taps and double taps from the picture itself
            viewer.gestureDetector.onTouchEvent(event);
            ImageViewActivity.showZoomControls(viewer);
            viewer.scheduleHide();
            return true;
        }
        ImageViewActivity2.showZoomControls(activity);
        ImageViewActivity2.scheduleHideZoom(activity);
        return false;
    }
}
