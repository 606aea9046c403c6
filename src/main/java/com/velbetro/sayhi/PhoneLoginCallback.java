package com.velbetro.sayhi;

/**
 * The server's answer to a phone login of the old sign-up screen: a success keeps the number and
 * password as the account's login; the screen closes when the service reports the login.
 */
class PhoneLoginCallback extends ITaskCallback.Stub {
    private final FirstTimeNewActivity activity;
    private final String phone;
    private final String password;

    PhoneLoginCallback(FirstTimeNewActivity activity, String phone, String password) {
        this.activity = activity;
        this.phone = phone;
        this.password = password;
    }

    @Override
    public void notifyTask(final int status, final String reason) {
        if (status == 0) {
            ActivityHelper.clearUserData(activity, reason);
        }
        activity.runOnUiThread(() -> {
            if (status == 0) {
                AppPrefs.saveRegistrationInfo(activity, phone, password, ServiceStub.gender, reason);
            } else {
                activity.enableLoginMenu();
            }
        });
    }
}
