package callbacks;

import app.ui.widget.ObjectCallback;

import com.velbetro.sayhi.profile.BindPhoneNewActivity;

/**
 * The server's answer to the phone check of the binding screen (action 2): the code and how the
 * number is to be verified, handled on the UI thread.
 */
public class PhoneCheckCallback implements ObjectCallback {
    private final BindPhoneNewActivity activity;
    private final String phone;
    private final int action;

    public PhoneCheckCallback(BindPhoneNewActivity activity, String phone, int action) {
        this.activity = activity;
        this.phone = phone;
        this.action = action;
    }

    @Override
    public void onItem(final int code, final Object result) {
        if (action != 2) return;
        activity.runOnUiThread(() -> BindPhoneNewActivity.onPhoneCheckResult(code, activity, result, phone));
    }
}
