package com.velbetro.sayhi.chatroom;

import callback.ResultCallback;

/**
 * A tip given from the tip list (action 1): the list is fetched again from the start.
 */
final class TipDialogClickListener implements ResultCallback {
    private final ShowTipListActivity activity;
    private final int action;

    TipDialogClickListener(ShowTipListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0 && action == 1) ShowTipListActivity.refresh(activity);
    }
}
