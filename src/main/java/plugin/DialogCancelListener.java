package plugin;

import android.content.DialogInterface;

/** Hands a cancelled dialog on to the listener's cancel(). */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    private final DialogInterface listener;

    public DialogCancelListener(DialogInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.cancel();
    }
}
