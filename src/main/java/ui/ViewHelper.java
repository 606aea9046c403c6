package ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.plugin.ThemeUtils;

import java.util.HashMap;

/**
 * Another version's name for setting a screen's layout with the installed theme applied and for
 * styling its lists and inputs; the work is ThemeUtils'.
 */
public final class ViewHelper {

    /** Drawables of the theme package, by name (ThemeUtils' cache). */
    public static final HashMap<String, Drawable> drawableCache = ThemeUtils.namedDrawables;

    private ViewHelper() {
    }

    /**
     * Inflates the layout with the theme applied; setContent makes it the screen's content, and
     * shadow gives the toolbar its shadow background.
     */
    public static View inflateContent(Activity a, int layoutId, boolean setContent, boolean shadow) {
        return ThemeUtils.inflateAndApplyTheme(a, layoutId, setContent, shadow);
    }

    public static View inflateContentLayout(Activity a, int layoutId, boolean setContent, boolean shadow) {
        return inflateContent(a, layoutId, setContent, shadow);
    }

    public static View inflateContentView(Activity a, int layoutId, boolean setContent, boolean shadow) {
        return inflateContent(a, layoutId, setContent, shadow);
    }

    public static View inflateLayout(Activity a, int layoutId, boolean setContent, boolean shadow) {
        return inflateContent(a, layoutId, setContent, shadow);
    }

    /** Makes the layout the screen's content with the theme applied. */
    public static View setContentLayout(Activity a, int layoutId) {
        return ThemeUtils.inflateThemedLayout(a, layoutId, true);
    }

    public static View applyContentView(Activity a, int layoutId) {
        return setContentLayout(a, layoutId);
    }

    /** The theme's background colour (white without a theme). */
    public static int getBackgroundColor(Activity a) {
        return ThemeUtils.getBackgroundColor();
    }

    public static int getThemeBackgroundColor(Activity a) {
        return ThemeUtils.getBackgroundColor();
    }

    /** Lets the view take the system bars' insets as padding. */
    public static void fitSystemWindows(View v) {
        if (v != null) {
            v.setFitsSystemWindows(true);
            v.requestApplyInsets();
        }
    }

    public static void applyInsets(View v) {
        fitSystemWindows(v);
    }

    public static void setupEdgeToEdge(View v) {
        fitSystemWindows(v);
    }

    public static void styleLayout(View v) {
        ThemeUtils.applyBackgroundColor(v);
    }

    public static void styleEditText(EditText e) {
        ThemeUtils.applyEditTextTint(e);
    }

    public static void applyEmptyViewStyle(Activity a, TextView tv) {
        ThemeUtils.applyEditTextColor(tv);
    }

    public static void tintMenuIcons(Menu menu) {
        ThemeUtils.tintMenuIcons(menu);
    }

    /** A list with the theme's tint and no change animations. */
    public static void setupListView(RecyclerView rv) {
        rv.setItemAnimator(null);
        ThemeUtils.applySpinnerTint(rv);
    }

    public static void applyDefaults(RecyclerView rv) {
        setupListView(rv);
    }

    public static RecyclerView.ItemDecoration createDivider(Activity a) {
        return new DividerItemDecoration(a, DividerItemDecoration.VERTICAL);
    }
}
