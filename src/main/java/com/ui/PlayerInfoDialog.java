package com.ui;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.dravorio.dominoes.Player;
import com.velbetro.sayhi.R;

import callback.ResultCallback;

/** A player at the table: name and score; with voice on (two players) a mute toggle, told to l with the id. */
public class PlayerInfoDialog {
    private final AlertDialog dialog;

    public PlayerInfoDialog(Activity activity, Player player, ResultCallback l, boolean canMute) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.game_dialog).setTitle(player.name)
                .setMessage(activity.getString(R.string.score_fmt, player.getScore())).setPositiveButton(R.string.ok, null);
        if (canMute) {
            boolean muted = GameUi.isPlayerMuted(activity, player.getId());
            b.setNeutralButton(muted ? R.string.unmute : R.string.mute, (d, w) -> {
                GameUi.setMuted(activity, player.getId(), !muted);
                l.onUpdate(0, player.getId());
            });
        }
        dialog = b.create();
    }

    public void show() {
        dialog.show();
    }
}
