package bf;

import android.app.Activity;
import android.content.Context;

import common.utils.AppUtils;
import common.utils.Navigator;

/**
 * Small screen helpers of the module loader: a toast of a text resource, and the slide
 * transition after starting a screen.
 */
public final class y1_2 {

    private y1_2() {
    }

    public static void K(Context context, int res) {
        AppUtils.toast(context, res);
    }

    public static void m(Activity activity) {
        Navigator.applySlideTransition(activity);
    }
}
