package com.ui;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.velbetro.sayhi.chatroom.ShowViewActivity;

import model.ShowItem;

/** A tap on the share hint: shares the show and closes the hint. */
public final class SnackShareListener implements View.OnClickListener {
    private final ShowViewActivity activity;
    private final Activity context;
    private final ShowItem item;
    private final Snackbar snackbar;

    public SnackShareListener(ShowViewActivity activity, Activity context, ShowItem item, Snackbar snackbar, int kind) {
        this.activity = activity;
        this.context = context;
        this.item = item;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        ShowViewActivity.reportSnack(activity, context, item, snackbar);
    }
}
