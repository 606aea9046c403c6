package common.utils;

import android.app.Activity;

import app.ui.widget.ObjectCallback;

import com.velbetro.sayhi.IMWrap;

/**
 * Binds a phone number that the device verified to the account, with the account password; the
 * server's code goes to the callback.
 */
public class PhoneBindRequest implements Runnable {
    final Activity activity;
    final ObjectCallback callback;
    public final String phone;
    public final String password;

    public PhoneBindRequest(Activity activity, ObjectCallback callback, String phone, String password) {
        this.activity = activity;
        this.callback = callback;
        this.phone = phone;
        this.password = password;
    }

    @Override
    public void run() {
        // the number is already verified on the device, so no SMS code goes with it
        IMWrap.getInstance().bindPhone(activity, phone, "", null, password, callback);
    }
}
