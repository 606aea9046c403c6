package tools;

import android.app.Activity;
import android.view.WindowManager;

/** Sets a game screen up: full screen, and kept on while it shows when keepOn is set. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static void setup(Activity activity, boolean keepOn) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
