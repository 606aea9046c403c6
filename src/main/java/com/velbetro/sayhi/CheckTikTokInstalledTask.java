package com.velbetro.sayhi;

import android.content.Context;

/**
 * Start-up task of the Application on the shared executor; the action picks the job. 5: after the
 * TikTok SDK is set up, note whether the TikTok app is there, which Tracking.isTikTokEnabled reads.
 */
final class CheckTikTokInstalledTask implements Runnable {
    private final Context context;
    private final int action;

    CheckTikTokInstalledTask(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 5) {
            Tracking.tikTokInstalled = Tracking.isTikTokInstalled(context);
        }
    }
}
