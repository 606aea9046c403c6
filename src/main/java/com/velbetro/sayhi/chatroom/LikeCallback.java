package com.velbetro.sayhi.chatroom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetro.sayhi.R;

import callback.ResultCallback;
import model.ShowItem;

/**
 * Whether the show is liked (data, a Boolean): kind 0 shows it in the header row (target, a
 * ShowViewActivity.HeaderHolder), kind 2 toggles it (target, the ShowViewActivity).
 */
final class LikeCallback implements ResultCallback {
    private final int kind;
    private final Object target;
    private final ShowItem item;

    LikeCallback(int kind, Object target, ShowItem item) {
        this.kind = kind;
        this.target = target;
        this.item = item;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code != 0) return;
        final boolean liked = Boolean.TRUE.equals(data);
        if (kind == 2) {
            ShowViewActivity.updateLike((ShowViewActivity) target, item, liked);
            return;
        }
        final View row = ((ShowViewActivity.HeaderHolder) target).itemView;
        ((ImageView) row.findViewById(R.id.iv_like)).setImageResource(liked ? R.drawable.show_like_full : R.drawable.show_like_empty);
        ((TextView) row.findViewById(R.id.tv_like)).setText(String.valueOf(item.getLikeCount()));
    }
}
