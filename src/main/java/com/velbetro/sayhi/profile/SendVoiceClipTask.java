package com.velbetro.sayhi.profile;

/**
 * Posted to the UI thread once the ratings are loaded (action 2): shows them and the rate dialog.
 */
final class SendVoiceClipTask implements Runnable {

    private final RateListActivity activity;
    private final int action;

    SendVoiceClipTask(RateListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 2) {
            RateListActivity.showRateDialog(activity);
        }
    }
}
