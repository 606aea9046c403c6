package com.velbetro.sayhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import app.request.ReportAbuseRequest;

import common.utils.AppUtils;

/**
 * Reports the buddy named by ChatHelper.reportBuddy from the chat room: a reason, sent with what
 * the buddy said in the room.
 */
public final class ReportDialog {

    private final Activity activity;
    private final String said;

    public ReportDialog(Activity activity, String said) {
        this.activity = activity;
        this.said = said;
    }

    public void show() {
        final String abuser = ChatHelper.reportTarget;
        final EditText reason = new EditText(activity);
        reason.setHint(R.string.report_abuse);
        new AlertDialog.Builder(activity).setTitle(R.string.report_abuse).setView(reason)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    final String text = reason.getText().toString().trim();
                    if (text.length() == 0) {
                        AppUtils.showToast(activity, R.string.group_error_should_not_be_empty);
                        return;
                    }
                    AppConfig.executor.execute(() -> {
                        final int r = new ReportAbuseRequest(AppPrefs.getHiNo(activity), abuser, text, said).execute();
                        activity.runOnUiThread(() -> AppUtils.showToast(activity,
                                r == 0 ? R.string.action_succeed : R.string.error_try_later));
                    });
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
}
