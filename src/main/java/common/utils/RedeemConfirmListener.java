package common.utils;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

/**
 * The confirm button of the redeem dialog: redeems the reward on the server, then shows the
 * redeemed reward (reply 0) or says it failed.
 */
final class RedeemConfirmListener implements DialogInterface.OnClickListener {
    private final RedeemActivity activity;
    private final RedeemActivity.RedeemItem item;
    private final AlertDialog dialog;

    RedeemConfirmListener(RedeemActivity activity, RedeemActivity.RedeemItem item, AlertDialog dialog) {
        this.activity = activity;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                final RedeemRequest request = new RedeemRequest(activity, item.redeemId);
                final int code = request.getJSONResult();
                if (code == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // reload: the server now answers with the redeemed reward
                            RedeemActivity.getRewards(activity).clear();
                            RedeemActivity.loadRewardsIfNeeded(activity);
                        }
                    });
                } else {
                    AppUtils.showError(R.string.error_try_later, activity);
                }
            }
        });
    }
}
