package com.velbetro.sayhi.chatroom;

import com.velbetro.sayhi.ListLayoutFactory;

import callback.ResultCallback;

/**
 * The show viewer's small callbacks: kind 0 the tip's reply (on the UI thread), kind 1 the comment box
 * hid the keyboard on back, which closes the box; and the creation screen's back (kind 9): a recording
 * is dropped only once the user agrees, else the screen closes.
 */
final class ActivityCallback implements ResultCallback, base.ResultCallback {
    private final ShowViewActivity activity;
    private final ShowCreateActivityCompat create;
    private final int kind;

    ActivityCallback(ShowViewActivity activity, int kind) {
        this.activity = activity;
        this.create = null;
        this.kind = kind;
    }

    ActivityCallback(ShowCreateActivityCompat create, int kind) {
        this.activity = null;
        this.create = create;
        this.kind = kind;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (kind == 9) {
            if (!ShowCreateActivityCompat.confirmCancel(create)) {
                create.finish();
            }
        } else if (kind == 0) {
            activity.runOnUiThread(() -> ShowViewActivity.handleTipResult(activity, code));
        } else {
            ListLayoutFactory.setLayoutVisible(activity, activity.commentLayout, false);
            activity.replying = false;
        }
    }
}
