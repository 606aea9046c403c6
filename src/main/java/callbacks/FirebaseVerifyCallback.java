package callbacks;

import app.ui.widget.ObjectCallback;

import com.velbetro.sayhi.profile.BindPhoneNewActivity;

import common.utils.PhoneBindRequest;
import common.utils.PhoneVerifier;

/**
 * The server's answer to binding a number verified on the device (action 0): the bound number and
 * password are saved on success.
 */
public class FirebaseVerifyCallback implements ObjectCallback {
    private final BindPhoneNewActivity activity;
    private final int action;

    public FirebaseVerifyCallback(BindPhoneNewActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onItem(final int code, Object result) {
        if (action != 0) return;
        final PhoneBindRequest request = PhoneVerifier.getLastRequest();
        final String phone = request == null ? PhoneVerifier.getPhoneNumber() : request.phone;
        final String password = request == null ? null : request.password;
        activity.runOnUiThread(() -> BindPhoneNewActivity.onBindResult(activity, code, phone, password));
    }
}
