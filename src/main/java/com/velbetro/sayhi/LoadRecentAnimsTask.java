package com.velbetro.sayhi;

import android.content.Context;

/**
 * Start-up task of the Application on the shared executor; the action picks the job. 8: read the
 * recent animations list from disk into AppPrefs' cache, so the first screen that asks has it.
 */
final class LoadRecentAnimsTask implements Runnable {
    private final Context context;
    private final int action;

    LoadRecentAnimsTask(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 8) {
            AppPrefs.loadRecentChats(context);
        }
    }
}
