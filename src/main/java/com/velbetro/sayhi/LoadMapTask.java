package com.velbetro.sayhi;

/**
 * Background step of the location screen picked by its int: 13 waits for the map and falls back to
 * the map-less picker when none arrived.
 */
class LoadMapTask implements Runnable {
    private final LocateActivity activity;
    private final int action;

    LoadMapTask(LocateActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 13) {
            LocateActivity.waitForMapTimeout(activity);
        }
    }
}
