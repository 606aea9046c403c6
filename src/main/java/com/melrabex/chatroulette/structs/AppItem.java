package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.Context;

import com.velbetro.sayhi.ActivityHelper;

/**
 * An app of the older home's app panel and drawer: one of the plug-ins, built in or installed
 * apart.
 */
public class AppItem {

    private final PluginItem plugin;
    private final boolean installed;

    public AppItem(Context context, PluginItem plugin) {
        this.plugin = plugin;
        this.installed = ActivityHelper.isPackageInstalled(context, plugin.getPackageName());
    }

    public String getPackageName() {
        return plugin.getPackageName();
    }

    public String getTitle() {
        return plugin.getTitle();
    }

    public boolean isInstalled() {
        return installed;
    }

    /** A built-in plug-in opens in the app; another one once it is installed. */
    public boolean canLaunch() {
        return plugin.isBuiltin() || installed;
    }

    public void launch(Activity activity) {
        plugin.openPlugin(activity);
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
