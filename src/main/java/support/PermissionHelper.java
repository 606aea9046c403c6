package support;

import android.app.Activity;

/**
 * The match screen's runtime permission requests (common.utils.PermissionHelper); the package is the app's own,
 * whose settings screen a refusal offers.
 */
public class PermissionHelper extends common.utils.PermissionHelper {

    public PermissionHelper(Activity activity, String packageName) {
        super(activity);
    }

    /** Nothing to prepare: the base class asks when a request comes. */
    public void initialize() {
    }
}
