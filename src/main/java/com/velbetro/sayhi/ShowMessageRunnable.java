package com.velbetro.sayhi;

import android.widget.Toast;

/**
 * Shows a message of the old sign-up screen on the UI thread.
 */
class ShowMessageRunnable implements Runnable {
    private final FirstTimeNewActivity activity;
    private final String message;

    ShowMessageRunnable(FirstTimeNewActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
