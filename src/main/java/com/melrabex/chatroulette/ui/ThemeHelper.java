package com.melrabex.chatroulette.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.melrabex.chatroulette.plugin.ThemeUtils;

/**
 * Another version's names for giving a screen the installed theme; the work is ThemeUtils'.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /** Makes the layout the screen's content with the theme applied. */
    public static View setContentView(Activity a, int layoutId) {
        return ThemeUtils.inflateThemedLayout(a, layoutId, true);
    }

    public static void styleEditText(EditText e) {
        ThemeUtils.applyEditTextTint(e);
    }

    public static void styleButton(View v) {
        ThemeUtils.applyMagicButtonTint(v);
    }

    public static void styleMenu(Menu menu) {
        ThemeUtils.tintMenuIcons(menu);
    }
}
