package com.melrabex.chatroulette.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

/**
 * Another version's names for theming the profile screens; the work is ThemeUtils'.
 */
public final class ViewStyler {

    private ViewStyler() {
    }

    /** The layout's toolbar becomes the action bar, with home/up and the shadow as asked. */
    public static void setupProfileHeader(Activity activity, View root, boolean homeAsUp, boolean shadow) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        if (toolbar == null || !(activity instanceof AppCompatActivity)) {
            return;
        }
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        if (homeAsUp) {
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (shadow) {
            toolbar.setBackgroundResource(R.drawable.shadow);
        }
    }

    public static void applyStyle(View v) {
        ThemeUtils.applyTintToView(v);
    }

    public static void applyContainerStyle(ViewGroup v) {
        ThemeUtils.applySpinnerTint(v);
    }

    public static void applyButtonStyle(Button b) {
        ThemeUtils.applyDarkBackground(b);
    }

    public static void setupPhoto(Activity activity, ImageView v) {
        ThemeUtils.applyAvatarBackground(activity, v);
    }

    public static void setupParallax(ScrollView scrollView, int[] viewIds) {
        ThemeUtils.applyBackgroundToViews(scrollView, viewIds);
    }

    public static void applySectionStyle(View v) {
        ThemeUtils.setViewBackgroundColor(v);
    }

    public static void applyBarStyle(View v) {
        ThemeUtils.applyBackgroundAlpha(v, false);
    }

    public static Drawable tintedDrawable(Context context, int drawableId) {
        return ThemeUtils.getDrawableOrNull(context, drawableId);
    }

    public static Drawable loadDrawable(Context context, int drawableId) {
        return ThemeUtils.getThemedDrawable(context, drawableId);
    }
}
