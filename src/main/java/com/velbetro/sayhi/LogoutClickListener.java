/*
 * Logs the user out from a dialog button. It shows a wait dialog, then on a new thread cancels
 * notifications, clears preferences, recent entries and caches, and saves the user's number as the
 * logout name. Back on the UI thread it dismisses the dialog and finishes the activity with result
 * 1.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.chatview.ViewHelper;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    LogoutClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface _dialog, int _which) {

        ActivityHelper.showWaitingDialog(this.activity, R.string.please_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IMWrap imw = IMWrap.getInstance();
                // Without an IMWrap instance nothing is cleared, and only the wait dialog is
                // dismissed, so the activity stays open.
                if (imw != null) {
                    ChatNotifier.cancelAll(activity);
                    // The number is captured before the clearing steps and saved with
                    // saveLogoutName only after clearOnLogout.
                    final String myHiNo = imw.getMyHiNo();
                    AppPrefs.getLoginType(activity);
                    AppPrefs.clearOnLogout(activity);
                    ActivityHelper.deleteRecent(activity, null);
                    AppPrefs.saveLogoutName(activity, myHiNo);
                    imw.clearAllCache();
                    ViewHelper.pendingAvatars.clear();
                    ThemeUtils.clearCaches();
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ActivityHelper.dismissWaitingDialog();
                            // Result code 1 lets the calling activity tell that logout finished.
                            activity.setResult(1);
                            activity.finish();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ActivityHelper.dismissWaitingDialog();
                        }
                    });

                }
            }
        }).start();
    }
}
