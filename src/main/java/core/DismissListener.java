package core;

import android.content.DialogInterface;

import live.alohanow.MatchFlipActivity;

/** The match screen's points dialog closed: unless the points shop was opened from it, the match can't go on and the screen closes. */
public final class DismissListener implements DialogInterface.OnDismissListener {

    private final MatchFlipActivity activity;

    public DismissListener(MatchFlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.finishOnLeave) {
            activity.hangUp();
            activity.finish();
        }
    }
}
