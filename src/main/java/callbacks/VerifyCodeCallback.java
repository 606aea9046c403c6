package callbacks;

import app.ui.widget.ObjectCallback;

import com.velbetro.sayhi.profile.BindPhoneNewActivity;

/**
 * The server's answer to binding with an SMS code: the number (the verification's id) and password
 * are saved on success.
 */
public class VerifyCodeCallback implements ObjectCallback {
    private final BindPhoneNewActivity activity;
    private final String phone;
    private final String password;

    public VerifyCodeCallback(BindPhoneNewActivity activity, String phone, String password) {
        this.activity = activity;
        this.phone = phone;
        this.password = password;
    }

    @Override
    public void onItem(final int code, Object result) {
        activity.runOnUiThread(() -> BindPhoneNewActivity.onBindResult(activity, code, phone, password));
    }
}
