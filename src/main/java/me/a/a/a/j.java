package me.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The launcher badge: sets the unread count on the app icon with the badge broadcast that
 * launchers listen for.
 */
public final class j {

    private final Context context;
    private final ComponentName launcher;

    private j(Context context, ComponentName launcher) {
        this.context = context;
        this.launcher = launcher;
    }

    /** The badger for this app's launcher activity, or null when the app has none. */
    public static j a(Context context) {
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        return new j(context, launch.getComponent());
    }

    /** Shows count on the icon; 0 clears it. */
    public void b(int count) {
        final Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
