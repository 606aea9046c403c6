package com.velbetro.sayhi;

import android.app.Activity;

/** Whether a screen that is being destroyed lives on (it is only being recreated, e.g. on rotation). */
final class ActivityTracker {
    private ActivityTracker() {
    }

    static boolean isActive(Activity activity) {
        return activity.isChangingConfigurations();
    }
}
