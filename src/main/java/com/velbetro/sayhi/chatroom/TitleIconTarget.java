package com.velbetro.sayhi.chatroom;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Puts the loaded avatar in front of the quoted original comment.
 */
final class TitleIconTarget extends targets.ImageTarget {
    final ShowViewActivity.CommentHolder holder;

    TitleIconTarget(ShowViewActivity.CommentHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onCleared(Drawable placeholder) {
    }

    @Override
    public final void onReady(Object resource, transitions.TransitionInfo transition) {
        TextView view = holder.getOriMsgView();
        // The relative start slot puts the avatar before the quoted text in left-to-right and
        // right-to-left layouts alike.
        view.setCompoundDrawablesRelative((Drawable) resource, null, null, null);
    }
}
