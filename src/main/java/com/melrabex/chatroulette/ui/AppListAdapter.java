package com.melrabex.chatroulette.ui;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrabex.chatroulette.structs.AppItem;
import com.melrabex.chatroulette.structs.PluginItem;
import com.velbetro.sayhi.Chatroulette;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.ui.PanelController;

/**
 * The older home's app panel: the plug-ins, each launched or installed from its row's menu.
 */
public class AppListAdapter extends ArrayAdapter<AppItem> {

    /** The app's own package first (its store page is the update's); the plug-ins run inside it. */
    public static final String[] appPackages = {"com.velbetro.sayhi"};

    private static boolean needsRefresh = false;

    private final Chatroulette activity;

    public AppListAdapter(Chatroulette activity) {
        super(activity, android.R.layout.simple_list_item_1);
        this.activity = activity;
        final ListView list = (ListView) activity.findViewById(PanelController.APP_LIST_ID);
        list.setAdapter(this);
        activity.registerForContextMenu(list);
        refresh(true);
    }

    public static boolean needsRefresh() {
        return needsRefresh;
    }

    public static void setNeedsRefresh(boolean refresh) {
        needsRefresh = refresh;
    }

    /** Reads the plug-ins again (installed state included); without force only an empty list is read. */
    public void refresh(boolean force) {
        if (!force && getCount() > 0) {
            return;
        }
        setNotifyOnChange(false);
        clear();
        for (PluginItem p : PluginItem.buildPluginList(activity, 0, ServiceStub.gender == 1)) {
            add(new AppItem(activity, p));
        }
        notifyDataSetChanged();
    }

    public AppItem getAppItem(int position) {
        return getItem(position);
    }
}
