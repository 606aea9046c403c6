package display;

import android.app.Activity;

import com.melrabex.chatroulette.plugin.ThemeUtils;

/** Another version's name for the installed theme's colours as screens read them (ThemeUtils'). */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static int getThemeColor(Activity a) {
        return ThemeUtils.getThemeValue();
    }

    public static int getBackgroundColor() {
        return ThemeUtils.getBackgroundColor();
    }
}
