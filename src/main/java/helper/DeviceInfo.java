package helper;

import android.content.Context;
import android.view.View;

import com.melrabex.chatroulette.plugin.ThemeData;
import com.melrabex.chatroulette.plugin.ThemeUtils;

/**
 * Another version's name for the installed theme's colours that lists and preference screens
 * read; the answers come from ThemeUtils' loaded theme (none when no theme package is set).
 */
public final class DeviceInfo {

    /** The theme's main colour, as MyPreferenceCategory reads it: themeHolder.getTheme().color. */
    public static final ThemeHolder themeHolder = new ThemeHolder();

    private DeviceInfo() {
    }

    public static boolean isThemeEnabled() {
        return ThemeUtils.getThemeInfo() != null;
    }

    public static boolean hasCustomTextColor() {
        final ThemeData t = ThemeUtils.getThemeInfo();
        return t != null && t.getLabelTextColor() != 0;
    }

    public static int getCustomTextColor() {
        final ThemeData t = ThemeUtils.getThemeInfo();
        return t == null ? 0 : t.getLabelTextColor();
    }

    /** The theme's list separator colour, else a faint grey. */
    public static int getDividerColor(Context c) {
        final ThemeData t = ThemeUtils.getThemeInfo();
        return t != null && t.listSeparatorColor != 0 ? t.listSeparatorColor : 0x1f000000;
    }

    /** Gives a list row the theme's background. */
    public static void applyItemStyle(View v) {
        ThemeUtils.applyBackgroundColor(v);
    }

    /** Colours a divider line with the theme's separator colour. */
    public static void styleDivider(View v) {
        v.setBackgroundColor(getDividerColor(v.getContext()));
    }

    /** Holds the current theme. */
    public static final class ThemeHolder {
        public Theme getTheme() {
            return new Theme(ThemeUtils.getThemeValue());
        }
    }

    /** The theme's main colour. */
    public static final class Theme {
        public final int color;

        Theme(int color) {
            this.color = color;
        }
    }
}
