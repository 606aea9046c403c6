/*
 * Finds the user's bound email from preferences, or else from a type-1 GetBindRequest. It stores
 * the email in SettingsNewActivity.dialogText and shows dialog 1937 on the UI thread.
 */
package com.velbetro.sayhi;

import android.app.Activity;

import b.d.a.c.request.GetBindRequest;

import common.utils.AppUtils;

class RegionCheckTask implements Runnable {
    final Activity activity;

    RegionCheckTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String cachedEmail = AppPrefs.getEmail(activity);
        // A null or empty cached email triggers the network request. If that request fails, an
        // error toast shows instead of the dialog.
        if (cachedEmail == null || cachedEmail.length() == 0) {
            GetBindRequest request = new GetBindRequest(ServiceStub.hiNo, 1);
            if (request.execute() == 0) {
                // dialogText is set before showDialog is posted, so the dialog can read it when
                // built.
                SettingsNewActivity.dialogText = request.getEmail();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showDialog(1937);
                    }
                });
            } else {
                AppUtils.showShortToast(activity, R.string.error_try_later);
            }
        } else {
            SettingsNewActivity.dialogText = cachedEmail;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showDialog(1937);
                }
            });
        }
    }
}
