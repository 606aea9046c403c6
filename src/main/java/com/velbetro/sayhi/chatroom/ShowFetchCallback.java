package com.velbetro.sayhi.chatroom;

import callback.ResultCallback;

/** The show opened by id was fetched (or not): the viewer goes on on the UI thread. */
final class ShowFetchCallback implements ResultCallback {
    private final ShowViewActivity activity;

    ShowFetchCallback(ShowViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int code, Object data) {
        activity.runOnUiThread(() -> ShowViewActivity.handleShowFetched(activity, code));
    }
}
