package callbacks;

import android.view.View;

import com.velbetro.sayhi.profile.BindPhoneNewActivity;

/**
 * Checks a field of the phone-binding screen when it loses focus.
 */
public class PasswordFocusListener implements View.OnFocusChangeListener {
    private final BindPhoneNewActivity activity;

    public PasswordFocusListener(BindPhoneNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        BindPhoneNewActivity.onPasswordFocusChanged(activity, hasFocus);
    }
}
