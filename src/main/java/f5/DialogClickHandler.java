package f5;

import android.view.View;
import android.webkit.JsResult;

import androidx.appcompat.app.AlertDialog;

import game.domino.GameCantaloupeActivity;

/**
 * The game-over dialog's "replay": the page's confirm() gets "no" and the game is loaded again.
 */
public class DialogClickHandler implements View.OnClickListener {
    private final GameCantaloupeActivity activity;
    private final JsResult result;
    private final AlertDialog dialog;

    public DialogClickHandler(GameCantaloupeActivity activity, JsResult result, AlertDialog dialog, int which) {
        this.activity = activity;
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        GameCantaloupeActivity.cancelAndReload(activity, result, dialog);
    }
}
