package com.melrabex.chatroulette.plugin;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.widget.ChatItemHolder;

import common.customview.AmazingListViewNew;

/**
 * Another version's names for giving the group screens the installed theme; the work is ThemeUtils'.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /** Makes the layout the screen's content with the theme applied. */
    public static View applyContentView(Activity activity, int layoutId) {
        return ThemeUtils.inflateThemedLayout(activity, layoutId, true);
    }

    public static void styleEditText(EditText e) {
        ThemeUtils.applyEditTextTint(e);
    }

    /** A list's section header: the theme's group header colours. */
    public static void styleHeader(TextView header) {
        ThemeUtils.applyTextStyle(header);
    }

    public static void styleItemHolder(ChatItemHolder holder) {
        ThemeUtils.applyDisplayOptions(holder);
    }

    public static void styleItemView(View item) {
        ThemeUtils.applyViewTint(item);
    }

    /** The list's background follows the theme (a RecyclerView has no selector to tint). */
    public static void styleListView(AmazingListViewNew list) {
        ThemeUtils.applyBackgroundColor(list);
    }

    public static void styleMenu(Menu menu) {
        ThemeUtils.tintMenuIcons(menu);
    }

    public static void styleSecondaryText(TextView text) {
        ThemeUtils.applyEditTextColor(text);
    }
}
