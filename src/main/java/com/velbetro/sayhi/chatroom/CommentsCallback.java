package com.velbetro.sayhi.chatroom;

import callback.ResultCallback;
import model.ShowItem;

/** The show's header info (liked; for mine the crystals and the notification setting), shown on the UI thread. */
final class CommentsCallback implements ResultCallback {
    private final ShowViewActivity activity;
    private final ShowItem item;

    CommentsCallback(ShowViewActivity activity, ShowItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0) activity.runOnUiThread(() -> ShowViewActivity.handleLikeStateInfo(activity, data, item));
    }
}
