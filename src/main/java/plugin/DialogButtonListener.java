package plugin;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** The dialog's own button: closes the dialog and hands on to the listener's dismiss(). */
public final class DialogButtonListener implements View.OnClickListener {

    private final AlertDialog dialog;
    private final DialogInterface listener;

    public DialogButtonListener(AlertDialog dialog, DialogInterface listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        listener.dismiss();
    }
}
