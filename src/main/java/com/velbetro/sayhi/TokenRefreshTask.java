package com.velbetro.sayhi;

import android.content.Context;

/**
 * Asks FCM for the install's token again; TokenResultListener uploads it.
 */
final class TokenRefreshTask implements Runnable {

    private final Context context;
    private final int attempt;

    TokenRefreshTask(Context context, int attempt) {
        this.context = context;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        MyFcmListenerService.registerFcmToken(context);
    }
}
