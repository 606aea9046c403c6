package room;

import android.app.Activity;
import android.content.Intent;

import callback.ResultCallback;
import common.utils.AppUtils;

/** A background set on the site: the template screen returns its code (key "chrl.dt") and closes. */
public final class BackgroundChangeCallback implements ResultCallback {
    private final Activity activity;
    private final String code;

    public BackgroundChangeCallback(Activity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onUpdate(int result, Object data) {
        if (result != 0) {
            AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
            return;
        }
        xd.RoomState.setBackground(RoomState.currentId, code);
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("chrl.dt", code));
        activity.finish();
    }
}
