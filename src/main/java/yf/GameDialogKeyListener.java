package yf;

import android.content.DialogInterface;
import android.view.KeyEvent;

import game.domino.GameCantaloupeActivity;

/**
 * Back on the (not cancelable) game-over dialog asks whether to quit the game.
 */
public class GameDialogKeyListener implements DialogInterface.OnKeyListener {
    private final GameCantaloupeActivity activity;

    public GameDialogKeyListener(GameCantaloupeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            GameCantaloupeActivity.showQuitDialog(activity);
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
