package ff;

import android.view.View;
import android.webkit.JsResult;

import androidx.appcompat.app.AlertDialog;

import game.domino.GameCantaloupeActivity;

/**
 * The game-over dialog's "watch an ad": the game goes on (at once for VIP users, else after the ad
 * has paid out).
 */
public class DialogClickAction implements View.OnClickListener {
    private final GameCantaloupeActivity activity;
    private final JsResult result;
    private final AlertDialog dialog;

    public DialogClickAction(GameCantaloupeActivity activity, JsResult result, AlertDialog dialog, int which) {
        this.activity = activity;
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        GameCantaloupeActivity.gameOver(activity, result, dialog);
    }
}
