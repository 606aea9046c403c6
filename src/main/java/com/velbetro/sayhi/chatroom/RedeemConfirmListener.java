package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.DialogInterface;

import com.melrabex.chatroulette.request.chatroom.ExchangeRedeemRequest;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;
import dialog.InputDialogBuilder;
import model.ExchangeItem;

/**
 * OK on the redeem dialog: the item is redeemed to the e-mail typed in; the crystals held are updated
 * from the reply and the result is shown.
 */
final class RedeemConfirmListener implements DialogInterface.OnClickListener {
    private final InputDialogBuilder dialog;
    private final Activity activity;
    private final ExchangeItem item;
    private final long have;

    RedeemConfirmListener(InputDialogBuilder dialog, Activity activity, ExchangeItem item, long have) {
        this.dialog = dialog;
        this.activity = activity;
        this.item = item;
        this.have = have;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        final String email = dialog.getInputText();
        if (email.isEmpty()) {
            AppUtils.showToast(R.string.show_redeem_email_title, activity);
            return;
        }
        AppConfig.executor.execute(() -> {
            final ExchangeRedeemRequest request = new ExchangeRedeemRequest(item.id, email);
            final int code = request.getJSONResult();
            if (code == 0) {
                ShowWrap.getInstance(activity).refreshCrystals(request.response.optLong("d", have - item.getCost()),
                        request.response.optLong("k", -1));
                activity.runOnUiThread(() -> ShowExchangeActivity.showRedeemResult(activity, request.response));
            } else if (code == 120) {
                activity.runOnUiThread(() -> AppUtils.showToastText(activity,
                        activity.getString(R.string.show_error_crystals_not_enough, String.valueOf(item.getCost()))));
            } else {
                activity.runOnUiThread(() -> AppUtils.showToast(R.string.error_try_later, activity));
            }
        });
    }
}
