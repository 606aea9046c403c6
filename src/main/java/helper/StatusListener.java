package helper;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.profile.ProfileMaskSelectActivity;

import base.ResultCallback;

import common.utils.AppUtils;

/**
 * The end of the mask catalog load (action 3): 0 shows the masks, anything else tells the user to
 * try later.
 */
public final class StatusListener implements ResultCallback {

    private final ProfileMaskSelectActivity activity;

    public StatusListener(ProfileMaskSelectActivity activity, int action) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int code, Object result) {
        if (code == 0) {
            ProfileMaskSelectActivity.postMaskList(activity, 0);
        } else {
            activity.runOnUiThread(() -> AppUtils.showToast(R.string.error_try_later, activity));
        }
    }
}
