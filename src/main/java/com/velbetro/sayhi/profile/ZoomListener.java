package com.velbetro.sayhi.profile;

import android.widget.ZoomButtonsController;

/** The viewer's zoom buttons zoom the picture one step in or out. */
class ZoomListener implements ZoomButtonsController.OnZoomListener {
    private final ImageViewActivity activity;

    ZoomListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            activity.updateZoomButtons();
        }
    }

    @Override
    public void onZoom(boolean zoomIn) {
        if (zoomIn) {
            activity.imageView.zoomIn();
        } else {
            activity.imageView.zoomOut();
        }
        activity.updateZoomButtons();
        activity.scheduleHide();
    }
}
