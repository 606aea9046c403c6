package cf;

import android.app.Activity;

import common.utils.NavigationUtils;

/** Leaving a brain-battle screen the way the app's other screens are left. */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void goBack(Activity activity) {
        NavigationUtils.goBack(activity);
    }
}
