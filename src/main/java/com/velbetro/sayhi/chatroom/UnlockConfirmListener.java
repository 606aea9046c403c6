package com.velbetro.sayhi.chatroom;

import com.velbetro.sayhi.ChatUtils;
import com.velbetro.sayhi.R;

import model.ShowItem;

/** The user chose to spend one of the day's free unlocks on the show. */
final class UnlockConfirmListener implements widgets.SelectedBuddyHolder.ConfirmListener {
    private final ShowItem item;
    private final ShowViewActivity activity;
    private final String dateKey;

    UnlockConfirmListener(ShowItem item, ShowViewActivity activity, String dateKey) {
        this.item = item;
        this.activity = activity;
        this.dateKey = dateKey;
    }

    @Override
    public void onConfirm() {
        ChatUtils.showProgress(R.string.please_wait, activity);
        ShowViewActivity.loadVideo(activity, item, true, dateKey);
    }
}
