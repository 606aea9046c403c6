package com.velbetro.sayhi.profile;

import android.os.Handler;
import android.os.Looper;

/** The picture viewer's timer for hiding its controls, on the main thread. */
class HideHandler extends Handler {
    private final ImageViewActivity activity;

    HideHandler(ImageViewActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /** Drops every pending hide. */
    void cancelAll() {
        removeCallbacksAndMessages(null);
    }
}
