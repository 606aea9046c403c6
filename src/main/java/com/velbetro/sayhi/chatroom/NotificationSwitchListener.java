package com.velbetro.sayhi.chatroom;

import callback.ResultCallback;

/** The reply to switching the show's notifications to state (1 on, 0 off), on the UI thread. */
final class NotificationSwitchListener implements ResultCallback {
    private final ShowViewActivity activity;
    private final int state;

    NotificationSwitchListener(ShowViewActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onUpdate(int code, Object data) {
        activity.runOnUiThread(() -> ShowViewActivity.handleNotificationResult(activity, code, state));
    }
}
