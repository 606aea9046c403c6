package le;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.renlevik.plugin.voicemate.VoiceMateActivity;
import com.renlevik.plugin.voicemate.VoiceMateState;

/** The voice mate's "history will be cleared" dialog, OK: clears the stored chat history for this account. */
public final class HistoryClearListener implements DialogInterface.OnClickListener {

    private final int kind;
    private final VoiceMateActivity activity;
    private final AlertDialog dialog;

    public HistoryClearListener(int kind, VoiceMateActivity activity, AlertDialog dialog) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        dialog.dismiss();
        VoiceMateState.clear(activity);
    }
}
