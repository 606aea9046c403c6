package com.velbetro.sayhi.profile;

/**
 * Loads the ratings off the UI thread (action 4).
 */
final class MainThreadEvent implements Runnable {

    private final RateListActivity activity;
    private final int action;

    MainThreadEvent(RateListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 4) {
            RateListActivity.fetchRates(activity);
        }
    }
}
