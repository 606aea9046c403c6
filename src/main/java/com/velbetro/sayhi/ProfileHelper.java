package com.velbetro.sayhi;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;

import com.melrabex.chatroulette.structs.MyLocation;

/**
 * Another version's names for the profile screens' cover and button helpers; the work is ActivityHelper's.
 */
public final class ProfileHelper {

    private ProfileHelper() {
    }

    /** Slides the screen's main button in. */
    public static void decorateButton(Activity activity, Button button, boolean animate) {
        if (animate) {
            ActivityHelper.animateViewIn(activity, button);
        }
    }

    /** Shows the cover (or the location's default) and returns its key. */
    public static String loadCover(Activity activity, String url, MyLocation location, ImageView view, boolean unused) {
        return ActivityHelper.loadProfileBackground(activity, url, location, view);
    }
}
