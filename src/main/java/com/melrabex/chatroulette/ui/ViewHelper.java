package com.melrabex.chatroulette.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * The older home's view helper: the inflater of the running home, its content with the extra
 * panel layout, and the drawables cached while it runs.
 */
public final class ViewHelper {

    /** Drawables loaded while the home runs, by name; cleared when it is destroyed. */
    public static final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();

    private static LayoutInflater inflater;

    private ViewHelper() {
    }

    public static void init(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public static LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Inflates the content layout, adds the extra layout into its root when attach is set, and makes it
     * the screen's content; returns the root.
     */
    public static View inflateContent(Activity activity, int layoutId, int extraLayoutId, boolean attach) {
        final ViewGroup root = (ViewGroup) inflater.inflate(layoutId, null);
        if (attach && extraLayoutId != 0) {
            inflater.inflate(extraLayoutId, root, true);
        }
        activity.setContentView(root);
        return root;
    }

    public static void release() {
        inflater = null;
    }
}
