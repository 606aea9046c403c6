package com.velbetro.sayhi;

import android.content.Context;

/**
 * Start-up task of the Application on the shared executor; the action picks the job. 8: load the
 * chat settings the screens read without a context (typing notice, keyboard after sending).
 */
final class LoadTypingPrefsTask implements Runnable {
    private final Context context;
    private final int action;

    LoadTypingPrefsTask(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 8) {
            AppPrefs.loadTypingPrefs(context);
        }
    }
}
