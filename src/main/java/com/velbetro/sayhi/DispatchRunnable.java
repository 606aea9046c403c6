package com.velbetro.sayhi;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A step handed to a thread or the UI thread, picked by its int: 14 moves the location screen's
 * map to the geocoded bounds.
 */
class DispatchRunnable implements Runnable {
    private final int action;
    private final Activity activity;
    private final Object arg;

    DispatchRunnable(int action, Activity activity, Object arg) {
        this.action = action;
        this.activity = activity;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (action == 14) {
            LocateActivity.moveCameraToBounds((LocateActivity) activity, (LatLngBounds) arg);
        }
    }
}
