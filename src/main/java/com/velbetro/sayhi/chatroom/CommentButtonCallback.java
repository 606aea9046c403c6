package com.velbetro.sayhi.chatroom;

import android.view.View;

import callback.ResultCallback;

/** The access check before commenting on a paid show. */
final class CommentButtonCallback implements ResultCallback {
    private final ShowViewActivity.HeaderHolder holder;
    private final View view;

    CommentButtonCallback(ShowViewActivity.HeaderHolder holder, View view, int kind) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onUpdate(int code, Object data) {
        ShowViewActivity.HeaderHolder.onUnlockFinished(holder, code, view);
    }
}
