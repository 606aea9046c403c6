package plugin;

import android.app.Activity;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

/** The call could not be placed: says so and closes the call screen. */
public final class CallFailedTask implements Runnable {

    private final Activity activity;

    public CallFailedTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.showToast(R.string.error_try_later, activity);
        activity.finish();
    }
}
