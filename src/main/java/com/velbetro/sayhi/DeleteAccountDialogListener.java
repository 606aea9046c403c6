/*
 * Drives account deletion as a chain of dialogs. The confirm click offers six reasons, and
 * choosing one opens a dialog that shows a reason-specific explanation and asks for free text.
 * Deleting with non-empty text either requires the stored password to be retyped first or, when
 * none is stored, calls IMWrap.deleteAccount directly with a DeleteAccountCallback holding the
 * activity and screen. The negative button's label and action also depend on the chosen reason,
 * and it always finishes the activity.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.UrlBuilder;
import common.customview.CustomAlertBuilder;
import common.utils.AppUtils;

class DeleteAccountDialogListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final PreferenceScreen screen;

    DeleteAccountDialogListener(Activity activity, PreferenceScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item order matters: the tapped index selects the explanation, the negative button label
        // and its action below.
        final String[] reasons = {
                this.activity.getString(R.string.delete_account_reason1),
                this.activity.getString(R.string.delete_account_reason2),
                this.activity.getString(R.string.delete_account_reason3),
                this.activity.getString(R.string.delete_account_reason4),
                this.activity.getString(R.string.delete_account_reason5),
                this.activity.getString(R.string.delete_account_reason6)};

        // The reason picker is a list dialog whose listener receives the tapped item's index as
        // reasonIndex.
        AlertDialog.Builder dlb = new CustomAlertBuilder(this.activity, 1, true).setTitle(R.string.title_select_action);

        dlb.setItems(reasons, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, final int reasonIndex) {
                // Both start empty, so a reason without an explanation leaves the title text empty
                // rather than null.
                String ne = "";
                String pe = "";
                // Reasons 0 and 1 share one explanation. Reasons 0 to 2 label the negative button
                // return_back, 3 and 5 use feedback, and 4 uses gps_devation.
                switch (reasonIndex) {
                    case 0:
                    case 1:
                        ne = activity.getString(R.string.delete_account_reason1_2_explain);
                        pe = activity.getString(R.string.return_back);
                        break;
                    case 2:
                        ne = activity.getString(R.string.delete_account_reason3_explain);
                        pe = activity.getString(R.string.return_back);
                        break;
                    case 3:
                        ne = activity.getString(R.string.delete_account_reason4_explain);
                        pe = activity.getString(R.string.feedback);
                        break;
                    case 4:
                        pe = activity.getString(R.string.gps_devation);
                        ne = activity.getString(R.string.delete_account_reason5_explain);
                        break;
                    // Index 5, the last reason, sets only the button label and keeps the
                    // explanation empty.
                    default:
                        pe = activity.getString(R.string.feedback);
                }

                final LayoutInflater inflater = LayoutInflater.from(activity);
                // The report-abuse layout is reused: its title view carries the explanation and
                // its text field collects the user's reason.
                final View dialogV = inflater.inflate(R.layout.z_dialog_report_abuse, null);
                final TextView tv = dialogV.findViewById(R.id.tv_title);
                tv.setText(ne);

                final EditText reasonInput = dialogV.findViewById(R.id.et);

                AlertDialog.Builder dialogB = new AlertDialog.Builder(
                        activity);
                dialogB.setTitle(R.string.delete_account);
                dialogB.setView(dialogV);
                dialogB.setPositiveButton(R.string.delete_account, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = UrlBuilder.textOf(reasonInput);
                        // A reason is mandatory; with an empty one nothing is sent and a toast is
                        // shown.
                        if (reason.length() > 0) {
                            final String pwd = AppPrefs.getPassword(
                                    activity);

                            // With a stored password the user must retype it in a second dialog; a
                            // null or empty stored password skips that step.
                            if (pwd != null && pwd.length() > 0) {
                                final View dialogV2 = inflater.inflate(R.layout.z_dialog_input_password,
                                        null);
                                final EditText text = dialogV2.findViewById(R.id.et);
                                AlertDialog.Builder dialogB2 = new AlertDialog.Builder(
                                        activity);
                                dialogB2.setTitle(R.string.input_password_to_confirm);
                                dialogB2.setView(dialogV2);
                                dialogB2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String inputPassword = text.getText().toString();
                                        // Only an exact match with the stored password proceeds; a
                                        // mismatch shows a toast and leaves the account untouched.
                                        if (inputPassword.equals(pwd)) {
                                            IMWrap.getInstance().deleteAccount(activity, new DeleteAccountCallback(activity, screen),
                                                    reason);
                                        } else {
                                            AppUtils.showToast(activity, R.string.error_wrong_password);
                                        }
                                    }

                                });
                                dialogB2.create().show();
                            } else {
                                IMWrap.getInstance().deleteAccount(activity, new DeleteAccountCallback(activity, screen), reason);
                            }
                        } else {
                            AppUtils.showToast(activity, R.string.error_empty_reason);
                        }
                    }
                });
                dialogB.setNegativeButton(pe, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reasons 0 to 2 simply close the screen, reason 4 opens the privacy page
                        // first, and reasons 3 and 5 set result 167 before finishing.
                        switch (reasonIndex) {
                            case 0:
                            case 1:
                            case 2:
                                break;
                            case 4:
                                ActivityHelper.openPrivacy(activity);
                                break;
                            default:
                                activity.setResult(167);
                        }
                        // The activity finishes for every reason, so this button never leads back
                        // to the reason list.
                        activity.finish();
                    }
                });
                dialogB.create().show();
            }

        });
        dlb.show();
    }

}
