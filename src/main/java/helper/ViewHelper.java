package helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.plugin.ThemeUtils;

/**
 * Another version's name for applying the installed theme to screens, dialogs and lists; the work
 * is ThemeUtils'.
 */
public final class ViewHelper {

    /** The theme state ThemeUtils.getThemeState returns while no theme is installed. */
    private static final int DEFAULT_THEME = 1;

    private ViewHelper() {
    }

    public static boolean isDefaultTheme(int themeId) {
        return ThemeUtils.getThemeInfo() == null || themeId == DEFAULT_THEME;
    }

    /** The theme's tint, else the app's accent colour. */
    public static int getThemeColor(Context c) {
        final int color = ThemeUtils.getThemeValue();
        return color != 0 ? color : AppThemeColor.of(c);
    }

    /** The app theme's colorAccent. */
    private static final class AppThemeColor {
        static int of(Context c) {
            final android.content.res.TypedArray ta = c.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorAccent});
            try {
                return ta.getColor(0, 0xff5bc0ba);
            } finally {
                ta.recycle();
            }
        }
    }

    public static void applyBackground(View v) {
        if (v != null) {
            ThemeUtils.applyBackgroundColor(v);
        }
    }

    public static void applyTheme(View v) {
        if (v != null) {
            ThemeUtils.applyTintToView(v);
        }
    }

    /** Gives a dialog's content view the theme's background. */
    public static void applyDialogStyle(Object dialogOrContext, View v) {
        applyBackground(v);
    }

    public static RecyclerView.ItemDecoration createItemDecoration(Context c) {
        return new DividerItemDecoration(c, DividerItemDecoration.VERTICAL);
    }
}
