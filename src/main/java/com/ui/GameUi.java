package com.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dravorio.dominoes.DominoController;
import com.velbetro.sayhi.R;

import java.util.Locale;
import java.util.function.UnaryOperator;

/** The dominoes screens' small pieces: coin texts and gains, levels, mute choices, chat, notices, rules. */
public final class GameUi {

    private GameUi() {
    }

    /** 50000 is "50.0K", 1000000 "1.0M"; below 50000 the number itself (as the bet labels). */
    public static String formatCoins(long coins) {
        if (coins >= 1000000) {
            return String.format(Locale.US, "%.1fM", coins / 1000000f);
        }
        if (coins >= 50000) {
            return String.format(Locale.US, "%.1fK", coins / 1000f);
        }
        return String.valueOf(coins);
    }

    /** The level of a points total: one level each 100 points, from 1 (as the server counts). */
    public static int levelFor(int points) {
        return 1 + Math.max(0, points) / 100;
    }

    public static void showCoinGain(Activity activity, int coins, View anchor) {
        Toast.makeText(activity, "+" + coins, Toast.LENGTH_SHORT).show();
    }

    public static void showNotice(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public static void showRules(Activity activity, boolean drawMode) {
        new AlertDialog.Builder(activity).setTitle(drawMode ? R.string.drew_game_title : R.string.all_five_title)
                .setPositiveButton(R.string.ok, null).show();
    }

    public static boolean isSelfMuted(Context context) {
        return context.getSharedPreferences("domino", Context.MODE_PRIVATE).getBoolean("mute_self", false);
    }

    /** A null id is the player's own microphone. */
    public static boolean isPlayerMuted(Context context, String id) {
        return id == null ? isSelfMuted(context) : context.getSharedPreferences("domino", Context.MODE_PRIVATE).getBoolean("mute_" + id, false);
    }

    public static void setMuted(Context context, String id, boolean mute) {
        context.getSharedPreferences("domino", Context.MODE_PRIVATE).edit().putBoolean(id == null ? "mute_self" : "mute_" + id, mute).apply();
    }

    /** Shows the voice icon as speaking for length ms. */
    public static void animateVoice(ImageView view, int length) {
        view.setActivated(true);
        view.postDelayed(() -> view.setActivated(false), length);
    }

    /** The quick messages (type 2) a player can send with one tap. */
    public static void showQuickMessages(Activity activity, View anchor, DominoController controller) {
        String[] lines = activity.getResources().getStringArray(R.array.domino_quick_msgs);
        new AlertDialog.Builder(activity).setItems(lines, (d, which) -> controller.send(2, lines[which])).show();
    }

    /** A line typed by the player, cleaned by filter, sent as chat (type 1). */
    public static void showChatInput(Activity activity, View anchor, DominoController controller, UnaryOperator<String> filter) {
        EditText input = new EditText(activity);
        new AlertDialog.Builder(activity).setView(input).setPositiveButton(R.string.ok, (d, w) -> {
            String text = filter.apply(input.getText().toString());
            if (!text.isEmpty()) {
                controller.send(1, text);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }
}
