package i5;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

/**
 * Theme questions and small view preparations of the screens that name this helper; the theme
 * itself is ThemeUtils'.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** True while a custom theme package is applied. */
    public static boolean hasCustomTheme() {
        return ThemeUtils.getThemeInfo() != null;
    }

    public static boolean isThemeEnabled() {
        return hasCustomTheme();
    }

    /** Tints a button with the theme's colour (nothing without a theme). */
    public static void prepareButton(View button) {
        ThemeUtils.styleButton(button);
    }

    /** Gives a list row the theme's background (nothing without a theme). */
    public static void prepareListItem(View item) {
        ThemeUtils.applyBackgroundColor(item);
    }

    /** A drawable, themed when a theme supplies one. */
    public static Drawable getDrawable(int drawableId, Context context) {
        return ThemeUtils.getDrawable(context, drawableId);
    }

    /** Glide options for a grid thumbnail: centre-cropped, the placeholder while loading. */
    public static RequestOptions getImageOptions(Context context) {
        return new RequestOptions().centerCrop().placeholder(R.drawable.avatar_unknown_default);
    }

    /** Glide options for a background picture: centre-cropped, the placeholder while loading. */
    public static RequestOptions defaultOptions(Activity activity) {
        return new RequestOptions().centerCrop().placeholder(R.drawable.avatar_unknown_default);
    }
}
