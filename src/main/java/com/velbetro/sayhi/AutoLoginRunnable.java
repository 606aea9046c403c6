package com.velbetro.sayhi;

/**
 * Marks that the old sign-up screen made its one automatic login attempt.
 */
class AutoLoginRunnable implements Runnable {
    private final FirstTimeNewActivity activity;

    AutoLoginRunnable(FirstTimeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.markAutoLoginDone();
    }
}
