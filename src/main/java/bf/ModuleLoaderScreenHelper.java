package bf;

import android.app.Activity;
import android.content.Context;

import common.utils.AppUtils;
import common.utils.Navigator;

/**
 * Small screen helpers of the module loader: a toast of a text resource, and the slide
 * transition after starting a screen.
 */
public final class ModuleLoaderScreenHelper {

    private ModuleLoaderScreenHelper() {
    }

    public static void toast(Context context, int res) {
        AppUtils.toast(context, res);
    }

    public static void applySlideTransition(Activity activity) {
        Navigator.applySlideTransition(activity);
    }
}
