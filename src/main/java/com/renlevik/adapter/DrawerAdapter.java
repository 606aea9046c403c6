package com.renlevik.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.melrabex.chatroulette.structs.AppItem;
import com.melrabex.chatroulette.structs.PluginItem;
import com.velbetro.sayhi.ServiceStub;

/**
 * The older home's app drawer: the plug-ins in a row, read again each time the home comes back.
 */
public class DrawerAdapter extends ArrayAdapter<AppItem> {

    private final Activity activity;
    final SlidingDrawer drawer;
    final RelativeLayout root;

    public DrawerAdapter(Activity activity, SlidingDrawer drawer, RelativeLayout root) {
        super(activity, android.R.layout.simple_list_item_1);
        this.activity = activity;
        this.drawer = drawer;
        this.root = root;
    }

    public void refresh() {
        setNotifyOnChange(false);
        clear();
        for (PluginItem p : PluginItem.buildPluginList(activity, 0, ServiceStub.gender == 1)) {
            add(new AppItem(activity, p));
        }
        notifyDataSetChanged();
    }
}
