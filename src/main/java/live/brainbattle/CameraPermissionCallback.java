package live.brainbattle;

import android.content.pm.PackageManager;

import com.velbetro.sayhi.moxi_app.R;

import cf.AppUtil;
import common.utils.PermissionHelper;

/** The camera permission (106): granted, the pager is set up and the battle starts; refused, the screen closes. */
final class CameraPermissionCallback implements PermissionHelper.Callback {

    private final MatchFlipActivity activity;

    CameraPermissionCallback(MatchFlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int requestCode, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            MatchFlipActivity.setupPager(activity);
        } else {
            AppUtil.showToast(R.string.err_camera_forbidden, activity);
            activity.finish();
        }
    }

    @Override
    public String getRationale(int requestCode) {
        return activity.getString(R.string.permission_camera_explain);
    }

    @Override
    public String getSettingsMessage(int requestCode) {
        return "";
    }
}
