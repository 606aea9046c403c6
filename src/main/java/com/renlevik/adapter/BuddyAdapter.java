package com.renlevik.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.IMWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * The older home's buddy panel: its first tab lists the people met (the loaded buddy list), the
 * second those of them in the contacts, the third the blocked ones.
 */
public class BuddyAdapter extends ArrayAdapter<Buddy> {

    public static final int TAB_PEOPLE = 8585851;
    public static final int TAB_CONTACTS = 8585852;
    public static final int TAB_BLOCKED = 8585853;

    private final Activity activity;
    private final List<Buddy> buddies;
    private List<Buddy> source = new ArrayList<Buddy>();
    private int tab = TAB_PEOPLE;

    public BuddyAdapter(Activity activity) {
        this(activity, new ArrayList<Buddy>());
    }

    private BuddyAdapter(Activity activity, List<Buddy> buddies) {
        super(activity, 0, buddies);
        this.activity = activity;
        this.buddies = buddies;
        setBuddies(IMWrap.getInstance().getBuddies());
    }

    public void setBuddies(List<Buddy> list) {
        source = list != null ? new ArrayList<Buddy>(list) : new ArrayList<Buddy>();
        reload();
    }

    public void showTab(int tabId) {
        tab = tabId;
        reload();
    }

    /** Lists the tab's buddies again. */
    public void reload() {
        setNotifyOnChange(false);
        clear();
        final IMWrap session = IMWrap.getInstance();
        for (Buddy b : source) {
            final boolean blocked = session.isBlocked(b.getId());
            if (tab == TAB_BLOCKED ? blocked : !blocked && (tab != TAB_CONTACTS || contains(b))) {
                add(b);
            }
        }
        notifyDataSetChanged();
    }

    /** Whether the buddy is among the contacts. */
    public boolean contains(Buddy buddy) {
        return ActivityHelper.existsRecent(activity, buddy.getId());
    }

    public Buddy getBuddy(int position) {
        return getItem(position);
    }

    @Override
    public void remove(Buddy buddy) {
        source.remove(buddy);
        super.remove(buddy);
    }

    public void updateBuddy(Buddy buddy) {
        if (buddy != null && BuddyRows.replace(source, buddy)) {
            reload();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return BuddyRows.bind(convertView, parent, getItem(position));
    }
}
