package com.ui;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.R;

/** The player's own game profile: level, coins, games played and won with two and four players, city. */
public class ProfileDialog {
    private final AlertDialog dialog;

    public ProfileDialog(Activity activity, int points, long coins, int firstPlayed, int firstWins, int secondPlayed,
                         int secondWins, String nickname, String avatar, String city, String userId) {
        String text = activity.getString(R.string.domino_profile_fmt, GameUi.levelFor(points), GameUi.formatCoins(coins),
                firstPlayed, firstWins, secondPlayed, secondWins, city);
        dialog = new AlertDialog.Builder(activity, R.style.game_dialog).setTitle(nickname).setMessage(text)
                .setPositiveButton(R.string.ok, null).create();
    }

    public void show() {
        dialog.show();
    }
}
