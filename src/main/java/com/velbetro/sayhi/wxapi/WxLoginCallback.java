/*
 * Receives the result of a login task started with a stored name and key. A status of 0 counts as
 * success. On success, user data is cleared with the reason on the calling thread, and then, on
 * the UI thread, the name, key, ServiceStub.gender and reason are saved as registration info. Any
 * other status posts a runnable that skips the save.
 */
package com.velbetro.sayhi.wxapi;

import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ServiceStub;

import app.util.Logger;

class WxLoginCallback extends ITaskCallback.Stub {

    final WXEntryActivity activity;
    final String loginName;
    final String loginKey;

    WxLoginCallback(WXEntryActivity activity, String loginName, String loginKey) {
        this.activity = activity;
        this.loginName = loginName;
        this.loginKey = loginKey;
    }

    @Override
    public void notifyTask(int status, final String reason) {
        if (status == 0) {
            // The clear is called before the save is posted, so it takes place ahead of storing
            // the new registration info.
            ActivityHelper.clearUserData(activity, reason);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (status == 0) {
                        IMWrap.getInstance();
                        AppPrefs.saveRegistrationInfo(
                                activity,
                                loginName,
                                loginKey,
                                ServiceStub.gender,
                                reason);
                    }
                } catch (Exception e) {
                    ((Logger) null).logError("FirstTimenewAct", e);
                }
            }
        });
    }
}
