package tasks;

import com.renlevik.plugin.moxi.PermissionActivity;
import com.velbetro.sayhi.SharedState;

/** Hands the permission screen's answer to the caller that waits for it, once. */
public final class ResultTask implements Runnable {

    private final int result;

    public ResultTask(int result) {
        this.result = result;
    }

    @Override
    public void run() {
        final SharedState ss = PermissionActivity.sharedState;
        PermissionActivity.sharedState = null;
        if (ss != null && ss.listener != null) {
            ss.listener.onResult(result);
        }
    }
}
