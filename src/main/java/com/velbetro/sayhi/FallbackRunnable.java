package com.velbetro.sayhi;

/**
 * UI-thread step of the location screen picked by its int: 6 sets up the locate button for the
 * map-less picker.
 */
class FallbackRunnable implements Runnable {
    private final LocateActivity activity;
    private final int action;

    FallbackRunnable(LocateActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 6 && !activity.isFinishing()) {
            LocateActivity.initLocateButtonSafe(activity);
        }
    }
}
