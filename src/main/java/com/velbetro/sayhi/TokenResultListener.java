package com.velbetro.sayhi;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Uploads the FCM token once FCM has handed it out.
 */
final class TokenResultListener implements OnCompleteListener<String> {

    private final Context context;

    TokenResultListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            AppGlobals.pushToken = task.getResult();
            MyFcmListenerService.uploadToken(context, task.getResult());
        }
    }
}
