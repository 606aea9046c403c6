package ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

/**
 * Another version's name for the installed theme as screens ask about it and apply it to their
 * views; the answers and the work are ThemeUtils' (nothing is themed while no theme is set).
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** A theme package is installed. */
    public static boolean isThemed() {
        return ThemeUtils.getThemeInfo() != null;
    }

    public static boolean hasCustomTheme() {
        return isThemed();
    }

    /** The screen paints the theme's background (ViewHelper.getBackgroundColor) itself. */
    public static boolean hasCustomBackground() {
        return isThemed();
    }

    /**
     * The screen drops its see-through status bar and paints the theme's background instead,
     * which it does while a theme is installed.
     */
    public static boolean needsOpaqueStatusBar() {
        return isThemed();
    }

    public static boolean isLegacyDevice() {
        return isThemed();
    }

    /** The theme's main colour, 0 without a theme. */
    public static int getThemeColor() {
        return ThemeUtils.getThemeValue();
    }

    public static void applyTheme(View v) {
        ThemeUtils.applyTintToView(v);
    }

    public static void styleButton(View v) {
        ThemeUtils.applyMagicButtonTint(v);
    }

    public static void styleButton(Button v) {
        ThemeUtils.applyMagicButtonTint(v);
    }

    public static void styleSpinner(Spinner s) {
        ThemeUtils.applySpinnerTint(s);
    }

    /** Gives a list row the theme's background. */
    public static void styleListItem(View v) {
        ThemeUtils.applyBackgroundColor(v);
    }

    public static void applyItemStyle(View v) {
        ThemeUtils.applyBackgroundColor(v);
    }

    public static void applyStyle(ViewGroup v) {
        ThemeUtils.applyTintToView(v);
    }

    public static void applyStyle(RecyclerView v) {
        ThemeUtils.applySpinnerTint(v);
    }

    public static void setupGroupItem(View v) {
        ThemeUtils.applyGroupTheme(v);
    }

    /** The picture a group row shows until the group's own icon is loaded. */
    public static Drawable createGroupDrawable(Activity activity) {
        return ThemeUtils.getThemedDrawable(activity, R.drawable.zgroup_img_default);
    }

    /** The drawable an avatar shows while it loads. */
    public static LottieDrawable createAvatarLoader(Context context) {
        return new LottieDrawable();
    }

    /** Keeps the view clear of the status bar when the screen draws under it. */
    public static void applyTopInset(View v) {
        ViewCompat.setOnApplyWindowInsetsListener(v, (view, insets) -> {
            view.setTranslationY(insets.getSystemWindowInsetTop());
            return insets;
        });
        ViewCompat.requestApplyInsets(v);
    }
}
