package cf;

import android.app.Activity;

import common.utils.PermissionHelper;

/** The brain-battle screen's runtime permission requests (common.utils.PermissionHelper). */
public final class PermissionRequester extends PermissionHelper {

    public PermissionRequester(Activity activity) {
        super(activity);
    }

    /** False for a request code this helper did not send. */
    public boolean handleResult(int requestCode, String[] permissions, int[] grantResults) {
        return handlePermissionsResult(requestCode, permissions, grantResults);
    }
}
