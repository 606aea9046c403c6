package live.aha.n;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.velbetro.sayhi.points.BuyPointsActivity;

/**
 * A button of the aha match screen's dialogs; action 2 (buy points) opens the points shop (request 736,
 * the screen may be left meanwhile without ending the call) and closes the dialog.
 */
final class ActionClickListener implements View.OnClickListener {

    private final int action;
    private final MatchFlipActivityApp activity;
    private final Dialog dialog;

    ActionClickListener(int action, MatchFlipActivityApp activity, Dialog dialog) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (action == 2) {
            activity.finishOnLeave = false;
            activity.startActivityForResult(new Intent(activity, BuyPointsActivity.class), 736);
        }
        dialog.dismiss();
    }
}
