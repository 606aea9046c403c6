/*
 * Runs on the UI thread to turn a task result code into a toast on the callback's activity: 0
 * shows nothing, 209 and 1451 get their own messages, and any other code gets the generic invalid
 * message.
 */
package com.velbetro.sayhi.points;

import app.util.Logger;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

class ErrorToastTask implements Runnable {

    final int resultCode;
    final AuthCallback callback;

    ErrorToastTask(AuthCallback r, int resultCode) {
        callback = r;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {

        // Any exception while showing the toast is logged under the BuyPointsActivity tag, not
        // thrown.
        try{
            
        switch (resultCode) {
            case 0:
                break;
            case 209: {
                AppUtils.showToast(callback.activity, R.string.bind_failed_account_banned);
                break;
            }
            case 1451 :
                AppUtils.showToast(callback.activity, R.string.error_account_weixin_exist);
                break;

            default:
            AppUtils.showToast(callback.activity, R.string.error_invalid);
        }
        } catch (Exception e) {
            Logger.error("BuyPointsActivity", e);
        }
    }
}
