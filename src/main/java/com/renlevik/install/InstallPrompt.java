package com.renlevik.install;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velbetro.sayhi.R;

import common.customview.CustomAlertBuilder;

/**
 * Asks a user who opened a share link without the full app to install it, and opens its store page.
 */
public final class InstallPrompt {

    private InstallPrompt() {
    }

    public static void show(final Activity activity) {
        CustomAlertBuilder builder = new CustomAlertBuilder(activity, 0);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.install_prompt_msg);
        builder.setPositiveButton(R.string.install_prompt_install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String pkg = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                } catch (ActivityNotFoundException e) {
                    // no store app: the store's web page
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
