package com.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dravorio.dominoes.Player;
import com.velbetro.sayhi.R;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

/**
 * The game settings. In the lobby: sound on/off, told to l as a Boolean (muted). At the table: the own
 * microphone (l hears null) and each other player's voice (l hears the id) on/off, and quitting the table.
 */
public class SettingsDialog {
    private final AlertDialog dialog;
    private View.OnClickListener onQuit;

    public SettingsDialog(Activity activity, boolean inGame, boolean drawMode, Player[] players, String avatar, ResultCallback l) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.game_dialog).setTitle(R.string.settings);
        if (!inGame) {
            b.setPositiveButton(Sounds.isMuted() ? R.string.sound_on : R.string.sound_off, (d, w) -> {
                Sounds.setMuted(activity, !Sounds.isMuted());
                l.onUpdate(0, Sounds.isMuted());
            });
        } else {
            List<String> rows = new ArrayList<>();
            rows.add(activity.getString(GameUi.isSelfMuted(activity) ? R.string.unmute : R.string.mute));
            for (Player p : players) {
                rows.add(p.name + ": " + activity.getString(GameUi.isPlayerMuted(activity, p.getId()) ? R.string.unmute : R.string.mute));
            }
            b.setItems(rows.toArray(new String[0]), (d, which) -> {
                String id = which == 0 ? null : players[which - 1].getId();
                GameUi.setMuted(activity, id, !GameUi.isPlayerMuted(activity, id));
                l.onUpdate(0, id);
            });
            b.setPositiveButton(R.string.quit_game, (d, w) -> {
                if (onQuit != null) {
                    onQuit.onClick(null);
                }
            });
        }
        dialog = b.setNegativeButton(R.string.cancel, null).create();
    }

    public void setOnQuitListener(View.OnClickListener onQuit) {
        this.onQuit = onQuit;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
