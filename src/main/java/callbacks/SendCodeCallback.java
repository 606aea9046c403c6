package callbacks;

import app.ui.widget.ObjectCallback;

import com.velbetro.sayhi.profile.BindPhoneNewActivity;

/**
 * The server's answer to "send me an SMS code" on the binding screen (action 0): the code and the
 * verification id, handled on the UI thread.
 */
public class SendCodeCallback implements ObjectCallback {
    private final int action;
    public final BindPhoneNewActivity activity;
    private final String phone;

    public SendCodeCallback(int action, BindPhoneNewActivity activity, String phone) {
        this.action = action;
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onItem(final int code, final Object id) {
        if (action != 0) return;
        // without an id from the server, the number itself identifies the verification
        final String verificationId = id == null ? phone : String.valueOf(id);
        activity.runOnUiThread(() -> BindPhoneNewActivity.onCodeSent(activity, code, verificationId));
    }
}
