package plugin;

import android.app.Activity;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

/** The server's answer that the callee can't take the call (1: not reachable now); closes the screen. */
public final class CallStatusTask implements Runnable {

    private final Activity activity;
    private final int status;

    public CallStatusTask(Activity activity, int status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void run() {
        AppUtils.showToast(status == 1 ? R.string.user_busy : R.string.error_try_later, activity);
        activity.finish();
    }
}
