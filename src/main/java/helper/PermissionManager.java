package helper;

import android.app.Activity;

import common.utils.PermissionHelper;

/** Runtime permission requests whose callback names its texts title and message (common.utils.PermissionHelper). */
public final class PermissionManager extends PermissionHelper {

    public interface PermissionCallback extends PermissionHelper.Callback {
        void onPermissionResult(int requestCode, int result);

        String getTitle(int requestCode);

        String getMessage(int requestCode);

        @Override
        default void onResult(int requestCode, int result) {
            onPermissionResult(requestCode, result);
        }

        @Override
        default String getRationale(int requestCode) {
            return getTitle(requestCode);
        }

        @Override
        default String getSettingsMessage(int requestCode) {
            return getMessage(requestCode);
        }
    }

    public PermissionManager(Activity activity) {
        super(activity);
    }
}
