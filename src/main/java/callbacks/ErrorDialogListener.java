package callbacks;

import android.content.DialogInterface;

import com.renlevik.plugin.moxi.MoxiChatActivity;

/** The call error dialog's button: closes the dialog and (action 1) hangs up. */
public final class ErrorDialogListener implements DialogInterface.OnClickListener {

    private final MoxiChatActivity activity;
    private final int action;

    public ErrorDialogListener(MoxiChatActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 1) {
            MoxiChatActivity.onExitDialogCancel(activity, dialog);
        } else {
            dialog.dismiss();
        }
    }
}
