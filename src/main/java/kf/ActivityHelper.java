package kf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * Answers a web game's "v," alert: the phone buzzes.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void handleGameAlert(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(60);
        }
    }
}
