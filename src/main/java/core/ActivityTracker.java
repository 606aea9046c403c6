package core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Remembers the plug-in screen in front, so that work finishing later can tell it is gone. */
public final class ActivityTracker {

    private static WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public static void track(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static Activity current() {
        return current.get();
    }
}
