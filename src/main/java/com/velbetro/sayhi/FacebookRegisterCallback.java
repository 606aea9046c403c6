package com.velbetro.sayhi;

/**
 * The server's answer to a Facebook login of the old sign-up screen: success closes it with
 * RESULT_OK; anything else shows the reason and lets the user try again.
 */
class FacebookRegisterCallback extends ITaskCallback.Stub {
    private final FirstTimeNewActivity activity;
    private final String token;

    FacebookRegisterCallback(FirstTimeNewActivity activity, FirstTimeNewActivity host, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void notifyTask(final int status, final String reason) {
        activity.runOnUiThread(() -> {
            ActivityHelper.dismissWaitingDialog();
            if (status == 0) {
                activity.setResult(android.app.Activity.RESULT_OK);
                activity.finish();
            } else {
                activity.postMessage(reason == null ? "ERROR:" + status : reason);
                activity.enableLoginMenu();
            }
        });
    }
}
