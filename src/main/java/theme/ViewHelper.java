package theme;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import com.melrabex.chatroulette.plugin.ThemeUtils;

import java.util.HashMap;

/**
 * Another version's name for giving a screen the installed theme's background, insets and
 * input colours; the work is ThemeUtils'.
 */
public final class ViewHelper {

    /** Drawables of the theme package, by name (ThemeUtils' cache). */
    public static final HashMap<String, Drawable> drawableCache = ThemeUtils.namedDrawables;

    private ViewHelper() {
    }

    public static int getThemeColor(Activity a) {
        return ThemeUtils.getThemeValue();
    }

    public static int getTintColor(Activity a) {
        return ThemeUtils.getTintColor();
    }

    /** Lets the view take the system bars' insets as padding and gives it the theme's background. */
    public static void applyWindowInsets(View v) {
        v.setFitsSystemWindows(true);
        ThemeUtils.applyBackgroundColor(v);
    }

    public static void applyPagerInsets(ViewPager2 pager) {
        pager.setFitsSystemWindows(true);
    }

    public static void styleBackground(View v) {
        if (v != null) {
            ThemeUtils.applyBackgroundColor(v);
        }
    }

    public static void styleInput(EditText e) {
        ThemeUtils.applyEditTextTint(e);
    }
}
