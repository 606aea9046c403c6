package com.velbetro.sayhi;

import android.content.Context;

/**
 * Sends a push token once a session exists (RegisterTask action 7).
 */
final class TokenUploadTask implements Runnable {

    private final int attempt;
    private final Context context;
    private final String token;

    TokenUploadTask(int attempt, Context context, String token) {
        this.attempt = attempt;
        this.context = context;
        this.token = token;
    }

    @Override
    public void run() {
        new RegisterTask(7, context, token).run();
    }
}
