package com.velbetro.sayhi;

import android.view.View;

/** Closes the sticker loading dialog. */
class StickerCancelListener implements View.OnClickListener {
    private final AnimListActivity.StickerLoadDialogFragment dialog;
    private final int action;

    StickerCancelListener(AnimListActivity.StickerLoadDialogFragment dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
