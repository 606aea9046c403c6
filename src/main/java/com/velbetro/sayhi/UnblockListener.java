package com.velbetro.sayhi;

import android.content.DialogInterface;

import com.melrabex.chatroulette.structs.Buddy;

/**
 * "Unblock" in the block list's action dialog: unblocks the buddy locally (the app has no request
 * that lifts a server block), then refreshes the list. The int is the action; 0 is the only one.
 */
class UnblockListener implements DialogInterface.OnClickListener {
    private final int action;
    private final BlockListActivity.BlockActionDialog dialog;
    private final Buddy buddy;
    private final BlockListActivity.BlockListViewModel viewModel;

    UnblockListener(int action, BlockListActivity.BlockActionDialog dialog, Buddy buddy,
                    BlockListActivity.BlockListViewModel viewModel) {
        this.action = action;
        this.dialog = dialog;
        this.buddy = buddy;
        this.viewModel = viewModel;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (action != 0 || buddy == null) return;
        IMWrap.getInstance().setBlocked(buddy.getId(), false);
        viewModel.refresh();
    }
}
