package com.velbetro.sayhi;

/**
 * A UI-thread step of the sign-up screen picked by its int: 2 switches the form to captcha login
 * once the server asked for a captcha.
 */
class ShowAvatarTask implements Runnable {
    private final FirstTimeNewUserActivity activity;
    private final int action;

    ShowAvatarTask(FirstTimeNewUserActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 2 && !activity.isFinishing()) {
            FirstTimeNewUserActivity.switchToLogin(activity);
        }
    }
}
