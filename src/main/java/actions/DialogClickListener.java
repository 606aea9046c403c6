package actions;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import live.alohanow.MatchFlipActivity;

/** "OK" on the flip question (action 1): the match is skipped and the screen flips to the next page. */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    private final int action;
    private final MatchFlipActivity activity;
    private final AlertDialog dialog;

    public DialogClickListener(int action, MatchFlipActivity activity, AlertDialog dialog) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (action == 1) {
            activity.reportMatch(true);
            MatchFlipActivity.goNextAndDismiss(activity, dialog);
        }
    }
}
