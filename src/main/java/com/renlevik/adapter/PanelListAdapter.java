package com.renlevik.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;

import java.util.ArrayList;

/**
 * The older home's map panel list: the nearby buddies whose location is known, read from the nearby
 * list each time it changes.
 */
public class PanelListAdapter extends BaseAdapter {

    private final ArrayList<Buddy> located = new ArrayList<Buddy>();
    private final android.widget.Adapter source;

    public PanelListAdapter(Activity activity, android.widget.Adapter source) {
        this.source = source;
    }

    @Override
    public void notifyDataSetChanged() {
        located.clear();
        for (int i = 0; source != null && i < source.getCount(); i++) {
            final Buddy b = (Buddy) source.getItem(i);
            final MyLocation loc = b.getLocation();
            if (loc != null && !loc.isUnknown()) {
                located.add(b);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return located.size();
    }

    @Override
    public Buddy getItem(int position) {
        return located.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return BuddyRows.bind(convertView, parent, getItem(position));
    }
}
