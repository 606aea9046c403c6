package com.ui;

import android.view.View;
import android.webkit.JsResult;

import androidx.appcompat.app.AlertDialog;

import game.domino.GameCantaloupeActivity;

/**
 * The game-over dialog's close button: the page's confirm() gets "no" and the game starts over.
 */
public class PermissionCallback implements View.OnClickListener {
    private final GameCantaloupeActivity activity;
    private final JsResult result;
    private final AlertDialog dialog;

    public PermissionCallback(int which, GameCantaloupeActivity activity, JsResult result, AlertDialog dialog) {
        this.activity = activity;
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        GameCantaloupeActivity.cancelAndReload(activity, result, dialog);
    }
}
