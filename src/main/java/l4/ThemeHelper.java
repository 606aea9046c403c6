package l4;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.melrabex.chatroulette.plugin.ThemeUtils;

/**
 * Another version's name for the installed theme's questions and tints (ThemeUtils' theme).
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /** A theme is installed whose background is dark. */
    public static boolean isDarkTheme() {
        if (ThemeUtils.getThemeInfo() == null) {
            return false;
        }
        final int bg = ThemeUtils.getBackgroundColor();
        final double lum = 0.299 * Color.red(bg) + 0.587 * Color.green(bg) + 0.114 * Color.blue(bg);
        return lum < 128;
    }

    public static void applyStyle(View v) {
        if (v != null) {
            ThemeUtils.applyTintToView(v);
        }
    }

    /** The installed theme's colour, 0 when no theme is installed. */
    public static int getThemeColor() {
        return ThemeUtils.getThemeValue();
    }

    public static int getThemeColor(Context c) {
        return helper.ViewHelper.getThemeColor(c);
    }
}
