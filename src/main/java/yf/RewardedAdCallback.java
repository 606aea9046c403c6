package yf;

import android.webkit.JsResult;

import androidx.appcompat.app.AlertDialog;

import game.domino.GameCantaloupeActivity;

/**
 * Run when a rewarded ad watched from the game-over dialog has paid out: the game goes on.
 */
public class RewardedAdCallback implements Runnable {
    private final GameCantaloupeActivity activity;
    private final JsResult result;
    private final AlertDialog dialog;

    public RewardedAdCallback(GameCantaloupeActivity activity, JsResult result, AlertDialog dialog) {
        this.activity = activity;
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        GameCantaloupeActivity.onAdRewarded(activity, result, dialog);
    }
}
