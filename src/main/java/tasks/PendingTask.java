package tasks;

import android.app.Activity;
import android.content.Context;

import com.velbetro.sayhi.ChatUtils;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

/**
 * Work a screen hands to the executor. Action 3 binds another service's account (TikTok: its open
 * id and user name) to the signed-in account, then closes the progress and the screen.
 */
public class PendingTask implements Runnable {

    private final int action;
    private final Context context;
    private final String userName;
    private final String accessToken;
    private final Activity activity;
    private final String openId;

    public PendingTask(int action, Context context, String userName, String accessToken, Activity activity, String openId) {
        this.action = action;
        this.context = context;
        this.userName = userName;
        this.accessToken = accessToken;
        this.activity = activity;
        this.openId = openId;
    }

    @Override
    public void run() {
        if (action != 3) {
            return;
        }
        IMWrap.getInstance().bindTwitter(context, openId, userName, accessToken, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int ret, String msg) {
                activity.runOnUiThread(() -> {
                    ChatUtils.dismissProgress(activity);
                    if (ret != 0) {
                        AppUtils.showToast(R.string.error_try_later, activity);
                    }
                    activity.finish();
                });
            }
        });
    }
}
