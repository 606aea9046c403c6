package je;

import android.content.DialogInterface;

/**
 * The wait for the crystal balance put away by the user (kind 0): nothing to undo, the balance still
 * arrives and is checked then.
 */
public final class WaitDialogListener implements DialogInterface.OnCancelListener {

    public WaitDialogListener(int kind) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // the dialog is gone already; the balance's callback does the rest
    }
}
