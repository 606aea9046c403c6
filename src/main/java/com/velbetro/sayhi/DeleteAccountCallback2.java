/*
 * When the delete task succeeds, marks the account deleted, retitles the "pre_delete_account"
 * preference to the cancel text and shows a toast. Otherwise it shows the returned text if that
 * text is non-empty.
 */
package com.velbetro.sayhi;

import common.utils.AppUtils;

class DeleteAccountCallback2 extends ITaskCallback.Stub {
    DeleteAccountCallback2(SettingsAccountActivity p) {
        this.activity = p;
    }

    @Override
    public void notifyTask(final int code, final String text) {

        // All of the work runs on the UI thread, including the preference write. An exception,
        // such as findPreference returning null, is caught and dropped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == 0) {
                        AppPrefs.setAccountDeleted(activity, true);
                        activity.findPreference("pre_delete_account")
                                .setTitle(activity.getString(R.string.delete_account_cancel));

                        AppUtils.showToast(activity, R.string.delete_account_done);
                    } else if (text != null && text.length() > 0) {
                        AppUtils.showLongMessage(activity, text);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    private final SettingsAccountActivity activity;
}
