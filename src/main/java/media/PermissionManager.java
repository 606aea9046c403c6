package media;

import android.app.Activity;

import common.utils.PermissionHelper;

/** The call screen's runtime permission requests (common.utils.PermissionHelper). */
public final class PermissionManager extends PermissionHelper {

    public PermissionManager(Activity activity) {
        super(activity);
    }

    /** A permission denied for good offers the app's system settings. */
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        return handlePermissionsResult(requestCode, permissions, grantResults, true);
    }
}
