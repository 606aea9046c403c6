/*
 * Takes a task result code through notifyTask and posts an ErrorToastTask for it on the held
 * activity's UI thread, where the toast is shown.
 */
package com.velbetro.sayhi.points;

import android.app.Activity;

import com.velbetro.sayhi.ITaskCallback;

class AuthCallback extends ITaskCallback.Stub {
    final Activity activity;

    AuthCallback (BuyPointsActivity a, Activity activity) {
        this.activity = activity;

    }


    @Override
    public void notifyTask(int taskId, String string) {
    
        activity.runOnUiThread(new ErrorToastTask(this, taskId));
    }

}
