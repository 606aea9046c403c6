package com.melrabex.chatroulette.ui;

import android.app.Activity;
import android.view.View;

import com.melrabex.chatroulette.plugin.ThemeUtils;

/**
 * Sets a screen's layout with the installed theme applied.
 */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    public static View setContentView(Activity a, int layoutId) {
        return ThemeUtils.inflateThemedLayout(a, layoutId, true);
    }
}
