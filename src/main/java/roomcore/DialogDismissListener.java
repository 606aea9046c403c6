package roomcore;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** Closes the dialog it was given. */
public final class DialogDismissListener implements View.OnClickListener {
    private final AlertDialog dialog;

    public DialogDismissListener(AlertDialog dialog, int which) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
