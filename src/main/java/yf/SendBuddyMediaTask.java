package yf;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * A dialog button that just closes its dialog.
 */
public class SendBuddyMediaTask implements DialogInterface.OnClickListener {
    public SendBuddyMediaTask(Dialog dialog, int which) {
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        d.dismiss();
    }
}
