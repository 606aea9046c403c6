package l4;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.melrabex.chatroulette.plugin.ThemeUtils;

/**
 * Another version's name for setting a themed layout and styling bars and menus (ThemeUtils).
 */
public final class LayoutInflaterHelper {

    private LayoutInflaterHelper() {
    }

    /** Sets the layout as the screen's content, themed, and returns its root. */
    public static View inflate(Activity a, int layoutId) {
        return ThemeUtils.inflateThemedLayout(a, layoutId, true);
    }

    public static int getBackgroundColor(Context c) {
        return ThemeUtils.getBackgroundColor();
    }

    public static void styleSnackbar(Snackbar s) {
        ThemeUtils.styleSnackbar(s);
    }

    public static void tintMenu(Menu m) {
        ThemeUtils.tintMenuIcons(m);
    }
}
