package util;

import android.app.Activity;

import common.utils.PermissionHelper;

/** The plug-in screen's runtime permission requests (common.utils.PermissionHelper). */
public final class PermissionManager extends PermissionHelper {

    /** A Callback whose explanation is the rationale shown before asking again. */
    public interface Callback extends PermissionHelper.Callback {
        String getExplanation(int requestCode);

        @Override
        default String getRationale(int requestCode) {
            return getExplanation(requestCode);
        }
    }

    public PermissionManager(Activity activity) {
        super(activity);
    }

    /** A permission denied for good offers the app's system settings. */
    public boolean handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return handlePermissionsResult(requestCode, permissions, grantResults, true);
    }
}
