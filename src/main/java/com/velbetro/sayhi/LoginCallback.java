package com.velbetro.sayhi;

/**
 * The older home's login answer: on success the home shows and the nearby list loads; a failure
 * lets the home log in again on its next start.
 */
class LoginCallback extends ITaskCallback.Stub {

    final Chatroulette activity;

    LoginCallback(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void notifyTask(final int code, String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    activity.dismissUpdateDialog();
                    activity.session.requestNearby(true);
                } else {
                    activity.loggedIn = false;
                }
            }
        });
    }
}
