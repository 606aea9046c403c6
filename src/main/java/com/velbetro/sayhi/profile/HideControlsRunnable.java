package com.velbetro.sayhi.profile;

/** Hides the picture viewer's zoom buttons (posted 2 s after the last touch). */
class HideControlsRunnable implements Runnable {
    private final ImageViewActivity activity;

    HideControlsRunnable(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideZoomControls();
    }
}
