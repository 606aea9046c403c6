package com.velbetro.sayhi.profile;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Taps on the picture: a double tap zooms in, or back out when zoomed; a tap shows or hides the bars. */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ImageViewActivity activity;

    GestureListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (activity.imageView.getScale() > 1f) {
            activity.imageView.zoomTo(1f);
        } else {
            activity.imageView.zoomIn();
        }
        activity.updateZoomButtons();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        final int shown = activity.bottomView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        activity.bottomView.setVisibility(shown);
        return true;
    }
}
