package com.velbetro.sayhi;

/**
 * The primary social account's unbinding: the profile panel shows the account's flags again.
 */
class UnbindPrimaryListener extends ITaskCallback.Stub {

    final Chatroulette activity;

    UnbindPrimaryListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void notifyTask(int code, String msg) {
        activity.runOnUiThread(new UnbindResult(activity, code));
    }
}
