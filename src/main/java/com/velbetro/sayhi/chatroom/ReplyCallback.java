package com.velbetro.sayhi.chatroom;

import callback.ResultCallback;
import model.ShowComment;

/** The access check before replying to a comment on a paid show. */
final class ReplyCallback implements ResultCallback {
    private final ShowViewActivity.CommentHolder holder;
    private final ShowComment comment;

    ReplyCallback(ShowViewActivity.CommentHolder holder, ShowComment comment) {
        this.holder = holder;
        this.comment = comment;
    }

    @Override
    public void onUpdate(int code, Object data) {
        ShowViewActivity.CommentHolder.onCommentResult(holder, code, comment);
    }
}
