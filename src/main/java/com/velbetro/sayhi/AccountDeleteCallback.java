/*
 * Handles the result of a task that cancels a pending account deletion. On code 0 it clears the
 * deleted flag, restores the preference title and shows a toast. On any other code it shows the
 * returned text, if there is any.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.preference.Preference;

import common.utils.AppUtils;

class AccountDeleteCallback extends ITaskCallback.Stub {
    AccountDeleteCallback(Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public void notifyTask(int code, String text) {

        // The flag is written on the calling thread before the UI work is posted. Only the title
        // change and the toast run on the UI thread, where any exception is caught and dropped.
        if (code == 0) {
            AppPrefs.setAccountDeleted(activity, false);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        preference
                                .setTitle(activity.getString(R.string.delete_account));
                        AppUtils.showToast(activity,
                                R.string.delete_account_request_canceled);
                    } catch (Exception ex) {
                    }
                }
            });
        } else if (text != null && text.length() > 0) {
            // A nonzero code with null or empty text shows nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showLongMessage(activity, text);
                }
            });
        }
    }

    private final Activity activity;
    private final Preference preference;
}
