package com.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.R;

/** Shown while a match is sought: the table chosen (players, bet, game); its button cancels (onClick). */
public class MatchingDialog implements View.OnClickListener {
    private final AlertDialog dialog;

    public MatchingDialog(Activity activity, String title, String cancel, int players, int bet, String betLabel, boolean drawMode) {
        String text = players + " / " + betLabel + " / " + activity.getString(drawMode ? R.string.drew_game_title : R.string.all_five_title);
        dialog = new AlertDialog.Builder(activity, R.style.game_dialog).setTitle(title).setMessage(text)
                .setNegativeButton(cancel, (d, w) -> onClick(null)).setCancelable(false).create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
    }
}
