package game.domino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import androidx.activity.OnBackPressedCallback;

/**
 * The "quit game?" dialog's yes: closes the dialog, lets Back through and leaves the game.
 */
public class GameDialogListener implements DialogInterface.OnClickListener {
    private final OnBackPressedCallback callback;

    public GameDialogListener(int which, OnBackPressedCallback callback, Dialog dialog) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        d.dismiss();
        callback.setEnabled(false);
        // the dialog's context wraps the game screen
        Context c = ((Dialog) d).getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            ((Activity) c).finish();
        }
    }
}
