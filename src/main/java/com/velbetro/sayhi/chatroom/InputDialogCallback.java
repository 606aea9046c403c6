package com.velbetro.sayhi.chatroom;

import android.app.Activity;

import app.ui.widget.ObjectCallback;
import dialog.InputDialogBuilder;

/**
 * The account's bound e-mail (action 1) fills the redeem dialog's field, on the UI thread.
 */
final class InputDialogCallback implements ObjectCallback {
    private final int action;
    private final InputDialogBuilder dialog;
    private final Activity activity;

    InputDialogCallback(int action, InputDialogBuilder dialog, Activity activity) {
        this.action = action;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onItem(int code, Object item) {
        if (code == 0 && action == 1 && item instanceof String && !((String) item).isEmpty()) {
            activity.runOnUiThread(() -> dialog.setInputText((String) item));
        }
    }
}
