package theme;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;
import com.melrabex.chatroulette.plugin.ThemeUtils;

/**
 * Another version's name for the installed theme's colours as screens read them and apply them
 * to views; the answers and the work are ThemeUtils' (no colours while no theme is set).
 */
public final class DeviceInfo {

    /** The current theme, as TenorGifHelper reads it: INSTANCE.getTheme().color. */
    public static final DeviceInfo INSTANCE = new DeviceInfo();

    /** The theme's colours in ThemeConfig form; null while no theme gives them. */
    public static ThemeConfig theme;

    private DeviceInfo() {
    }

    public Theme getTheme() {
        return new Theme(ThemeUtils.getThemeValue());
    }

    /** A theme is installed: the screen draws its own bars in the theme's colours. */
    public static boolean supportsEdgeToEdge() {
        return ThemeUtils.getThemeInfo() != null;
    }

    public static int getThemeColor() {
        return ThemeUtils.getThemeValue();
    }

    public static boolean hasThemeColor() {
        return ThemeUtils.getThemeValue() != 0;
    }

    /** The colour of text on the theme's bars. */
    public static int getSystemBarColor() {
        return ThemeUtils.getMainTabTextColor();
    }

    public static void applyRipple(View v) {
        ThemeUtils.applyTintToView(v);
    }

    public static void styleListItem(View v) {
        ThemeUtils.applyBackgroundColor(v);
    }

    public static void styleRoot(View v) {
        ThemeUtils.applyBackgroundColor(v);
    }

    public static void styleEditText(Activity a, EditText e) {
        ThemeUtils.applyEditTextTint(e);
    }

    public static void styleSnackbar(Snackbar snackbar) {
        ThemeUtils.styleSnackbar(snackbar);
    }

    /** Colours a divider with the theme's list separator colour. */
    public static void tintDivider(View v) {
        final int color = ThemeUtils.getTintColor();
        if (color != 0) {
            v.setBackgroundColor(color);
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
