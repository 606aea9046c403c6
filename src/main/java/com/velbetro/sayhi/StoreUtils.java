package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens the app store page of a package. */
public final class StoreUtils {

    private StoreUtils() {
    }

    public static void openStore(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
