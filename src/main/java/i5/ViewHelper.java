package i5;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.melrabex.chatroulette.plugin.ThemeUtils;

/**
 * Content views and colours of the screens that name this helper, through ThemeUtils (the themed
 * layout, its toolbar, the menu tint and the background colour).
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /** Inflates the layout with the theme applied and sets it as the content view. */
    public static View setContentLayout(Activity activity, int layoutId) {
        return ThemeUtils.inflateThemedLayout(activity, layoutId, true);
    }

    public static View setupContentView(Activity activity, int layoutId) {
        return setContentLayout(activity, layoutId);
    }

    /** Inflates the layout with the theme applied; setContent makes it the content view. */
    public static View inflateContentView(Activity activity, int layoutId, boolean setContent, boolean refreshTheme) {
        return ThemeUtils.inflateAndApplyTheme(activity, layoutId, setContent, refreshTheme);
    }

    public static void styleMenu(Menu menu) {
        ThemeUtils.tintMenuIcons(menu);
    }

    public static int getBackgroundColor(Activity activity) {
        return ThemeUtils.getBackgroundColor();
    }

    public static int getThemeBackgroundColor(Activity activity) {
        return ThemeUtils.getBackgroundColor();
    }

    /** Gives a container the theme's background (nothing without a theme). */
    public static void setupContainer(View container) {
        ThemeUtils.applyBackgroundColor(container);
    }

    /** A web page shows over the theme's background colour. */
    public static void applyWebViewTheme(WebView web) {
        web.setBackgroundColor(ThemeUtils.getBackgroundColor());
    }

    public static void applyTheme(WebView web) {
        applyWebViewTheme(web);
    }
}
