/*
 * Glide target for the small avatar beside a quoted original comment. On load, it places the
 * drawable at the start edge of the holder's original-message view, using relative bounds so the
 * avatar follows the layout direction. A cleared load leaves the view as it is.
 */
package com.velbetro.sayhi.chatroom;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Puts the loaded avatar in front of the quoted original comment.
 */
final class TitleIconTarget extends com.bumptech.glide.request.target.CustomTarget<Drawable> {
    final ShowViewActivity.CommentHolder holder;

    TitleIconTarget(ShowViewActivity.CommentHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public final void onResourceReady(Drawable resource,
            com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
        TextView view = holder.getOriMsgView();
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(resource, null, null, null);
    }
}
