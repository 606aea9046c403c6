package com.renlevik.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.ArrayList;
import java.util.List;

/**
 * The older home's nearby list, filled page by page.
 */
public class MainListAdapter extends ArrayAdapter<Buddy> {

    private final List<Buddy> buddies;

    public MainListAdapter(Activity activity) {
        this(activity, new ArrayList<Buddy>());
    }

    private MainListAdapter(Activity activity, List<Buddy> buddies) {
        super(activity, 0, buddies);
        this.buddies = buddies;
    }

    /** Appends a page; a refreshed page replaces what was listed. */
    public void addPage(List<Buddy> page, boolean refresh) {
        setNotifyOnChange(false);
        if (refresh) {
            clear();
        }
        if (page != null) {
            for (Buddy b : page) {
                if (!buddies.contains(b)) {
                    add(b);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void updateBuddy(Buddy buddy) {
        if (buddy != null && BuddyRows.replace(buddies, buddy)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return BuddyRows.bind(convertView, parent, getItem(position));
    }
}
