package f5;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

/**
 * The answer to a permission request (action 1): granted runs the work that needed it; refused
 * says so and closes the screen.
 */
public final class OnCameraPermissionResult implements ActivityResultCallback<Boolean> {

    private final Activity activity;
    private final Runnable work;

    public OnCameraPermissionResult(int action, Activity activity, Runnable work, String permission) {
        this.activity = activity;
        this.work = work;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            work.run();
        } else {
            AppUtils.showToast(activity, R.string.permission_camera_explain);
            activity.finish();
        }
    }
}
