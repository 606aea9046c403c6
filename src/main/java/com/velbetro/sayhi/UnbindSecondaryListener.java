package com.velbetro.sayhi;

/**
 * The secondary social account's unbinding: the profile panel shows the account's flags again.
 */
class UnbindSecondaryListener extends ITaskCallback.Stub {

    final Chatroulette activity;

    UnbindSecondaryListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void notifyTask(int code, String msg) {
        activity.runOnUiThread(new UnbindResult(activity, code));
    }
}
