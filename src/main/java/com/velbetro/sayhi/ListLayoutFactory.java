package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout managers for the app's vertical lists, and the fade the list screens use to show or
 * hide a part of the layout.
 */
public final class ListLayoutFactory {

    private ListLayoutFactory() {
    }

    /** A vertical list; reverse lays it out from the bottom. */
    public static LinearLayoutManager createLayoutManager(boolean reverse) {
        return new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, reverse);
    }

    public static LinearLayoutManager create(boolean reverse) {
        return createLayoutManager(reverse);
    }

    public static LinearLayoutManager newLayoutManager(boolean reverse) {
        return createLayoutManager(reverse);
    }

    /** Fades the view in (visible) or out and removes it from the layout. */
    public static void setVisibilityAnimated(Activity a, final View v, boolean visible) {
        if (v == null) {
            return;
        }
        v.animate().cancel();
        if (visible) {
            v.setAlpha(0f);
            v.setVisibility(View.VISIBLE);
            v.animate().alpha(1f).setDuration(200).start();
        } else {
            v.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.GONE);
                    v.setAlpha(1f);
                }
            }).start();
        }
    }

    public static void setLayoutVisible(Activity a, View v, boolean visible) {
        setVisibilityAnimated(a, v, visible);
    }

    public static void styleButton(Activity a, View v, boolean themed) {
        tintButton(a, v, themed);
    }

    /** Gives a button the theme's colour (themed) or back its own. */
    public static void tintButton(Activity a, View v, boolean themed) {
        if (v != null) {
            androidx.core.view.ViewCompat.setBackgroundTintList(v, themed
                    ? android.content.res.ColorStateList.valueOf(helper.ViewHelper.getThemeColor(a)) : null);
        }
    }

    /** Opens the store page of a plug-in that is not installed. */
    public static void showPluginDetails(Activity a, String packageName) {
        try {
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            a.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
