package com.melrabex.chatroulette.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrabex.chatroulette.plugin.ThemeUtils;

/**
 * The link-opened profile screen's names for theming its views; the work is ThemeUtils' (as for
 * ViewStyler, the group profile's names).
 */
public final class UiHelper {

    private UiHelper() {
    }

    /** The layout's toolbar becomes the action bar with home/up; the shadow when a cover label is shown. */
    public static void setupLayout(Activity activity, View root, boolean homeAsUp, boolean shadow) {
        ViewStyler.setupProfileHeader(activity, root, homeAsUp, shadow);
    }

    public static Drawable getThemedDrawable(Context context, int drawableId) {
        return ThemeUtils.getThemedDrawable(context, drawableId);
    }

    public static Drawable getIconDrawable(Context context, int drawableId) {
        return ThemeUtils.getDrawableOrNull(context, drawableId);
    }

    public static void styleStatusView(TextView v) {
        ThemeUtils.applyTintToView(v);
    }

    public static void styleNameViews(TextView name, TextView text) {
        ThemeUtils.applyTextColors(name, text);
    }

    public static void styleAvatar(Activity activity, ImageView v) {
        ThemeUtils.applyAvatarBackground(activity, v);
    }

    public static void setupSections(ScrollView scrollView, int[] viewIds) {
        ThemeUtils.applyBackgroundToViews(scrollView, viewIds);
    }

    public static void styleChatButton(View v) {
        ThemeUtils.applyBackgroundColor(v);
    }

    public static void styleAvatarContainer(View v) {
        ThemeUtils.setViewBackgroundColor(v);
    }

    public static void styleCoverPanel(View v) {
        ThemeUtils.applyBackgroundAlpha(v, false);
    }
}
