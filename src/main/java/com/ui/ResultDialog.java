package com.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The end of a game: each player's name and points, and the coins of the pot. */
public final class ResultDialog {

    private ResultDialog() {
    }

    /**
     * One row per player: "h" id, "n" name, "s" points (scores by seat); totals[0] is the pot, totals[1] the points
     * won; the lowest points are the winner ("w").
     */
    public static List<JSONObject> buildResults(JSONArray players, int[] scores, int[] totals, boolean win) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        int best = Integer.MAX_VALUE;
        for (int s : scores) {
            best = Math.min(best, s);
        }
        for (int i = 0; i < players.length(); i++) {
            JSONObject p = players.getJSONObject(i);
            int score = i < scores.length ? scores[i] : 0;
            rows.add(new JSONObject().put("h", p.optString("h")).put("n", p.optString("n")).put("s", score)
                    .put("w", score == best).put("coins", totals[0]).put("pts", totals[1]));
        }
        return rows;
    }

    /** onClose hears the button: android.R.id.text2 is "play again", anything else closes. */
    public static void show(Activity activity, List<JSONObject> results, String myId, boolean win, boolean again,
                            View.OnClickListener onClose, Object extra) {
        StringBuilder text = new StringBuilder();
        for (JSONObject r : results) {
            text.append(r.optString("n")).append(": ").append(r.optInt("s")).append('\n');
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.game_dialog)
                .setTitle(win ? R.string.you_win : R.string.you_lose).setMessage(text.toString().trim()).setCancelable(false);
        b.setPositiveButton(R.string.ok, null);
        if (again) {
            b.setNeutralButton(R.string.play_again, null);
        }
        AlertDialog dialog = b.create();
        dialog.setOnShowListener(d -> {
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setOnClickListener(v -> {
                dialog.dismiss();
                onClose.onClick(v);
            });
            Button replay = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (replay != null) {
                replay.setId(android.R.id.text2);
                replay.setOnClickListener(v -> {
                    dialog.dismiss();
                    onClose.onClick(v);
                });
            }
        });
        dialog.show();
    }
}
