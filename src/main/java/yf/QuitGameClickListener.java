package yf;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The quit dialog's OK: closes the dialog and leaves the game.
 */
public class QuitGameClickListener implements View.OnClickListener {
    private final Activity activity;
    private final AlertDialog dialog;

    public QuitGameClickListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
