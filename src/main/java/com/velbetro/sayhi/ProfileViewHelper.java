package com.velbetro.sayhi;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.melrabex.chatroulette.structs.MyLocation;

/** The link-opened profile screen's names for the profile cover and the chat button; the work is ActivityHelper's. */
public final class ProfileViewHelper {

    private ProfileViewHelper() {
    }

    /** Loads the cover (the label's image, else the location's) into the view; returns the label now shown. */
    public static String loadCover(Activity activity, String label, MyLocation location, ImageView cover, boolean fromNet) {
        return ActivityHelper.loadProfileBackground(activity, label, location, cover);
    }

    /** Brings the chat button in. */
    public static void setupChatButton(Activity activity, View button, boolean animate) {
        if (animate) {
            ActivityHelper.animateViewIn(activity, button);
        }
    }
}
