package support;

import android.app.Activity;

/** The match screen's runtime permission requests (common.utils.PermissionHelper) for the app's package. */
public class PermissionHelper extends common.utils.PermissionHelper {

    private final String packageName;
    private boolean initialized;

    public PermissionHelper(Activity activity, String packageName) {
        super(activity);
        this.packageName = packageName;
    }

    /** Marks the helper ready before its first request (the base class needs nothing more). */
    public void initialize() {
        initialized = true;
    }
}
