package com.velbetro.sayhi.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.adapter.BuddyAdapter;
import com.renlevik.adapter.PanelListAdapter;
import com.velbetro.sayhi.Chatroulette;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

import common.customview.TouchableLayout;

/**
 * The older home's panels. The tab bar's first tab (hint) is the nearby list, shown as a list
 * (checkbox, inputArea) or on the map panel with the located buddies (closeButton); the other tabs
 * open the buddy panel (icon), the profile panel (icon1) and the app panel (icon2) over it.
 */
public class PanelController {

    /** The id of the app panel's list. */
    public static final int APP_LIST_ID = android.R.id.summary;

    /** The buddy tab and selection kept while the home is rebuilt; a fresh install clears them. */
    private static int savedTabId = BuddyAdapter.TAB_PEOPLE;
    private static Buddy savedBuddy;

    private final Chatroulette activity;
    private final SparseArray<View> panels = new SparseArray<View>();
    private int currentPanelId = android.R.id.hint;
    private int lastPanelId = android.R.id.checkbox;
    private PanelListAdapter panelAdapter;
    private TouchableLayout touchableLayout;

    public PanelController(Chatroulette activity) {
        this.activity = activity;
    }

    public static void clearState() {
        savedTabId = BuddyAdapter.TAB_PEOPLE;
        savedBuddy = null;
    }

    /**
     * Shows the tab's panel; returns it when it has just been made (the home fills it), else null.
     * The nearby list is no made panel.
     */
    public View createPanel(int id) {
        if (id != android.R.id.hint && id != android.R.id.icon && id != android.R.id.icon1
                && id != android.R.id.icon2) {
            return null;
        }
        currentPanelId = id;
        View made = null;
        if (id != android.R.id.hint && panels.get(id) == null) {
            made = makePanel(id);
            panels.put(id, made);
            container().addView(made, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < panels.size(); i++) {
            panels.valueAt(i).setVisibility(panels.keyAt(i) == id ? View.VISIBLE : View.GONE);
        }
        showNearby(id == android.R.id.hint);
        return made;
    }

    private View makePanel(int id) {
        final LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        if (id == android.R.id.icon) {
            final LinearLayout tabs = new LinearLayout(activity);
            tabs.addView(tabButton(R.string.tab_list));
            tabs.addView(tabButton(R.string.tab_contacts));
            tabs.addView(tabButton(R.string.ctx_unblock));
            panel.addView(tabs);
            final ListView list = new ListView(activity);
            list.setId(android.R.id.widget_frame);
            panel.addView(list);
        } else if (id == android.R.id.icon1) {
            panel.addView(new ImageView(activity), new LinearLayout.LayoutParams(160, 160));
            panel.addView(new TextView(activity));
            panel.addView(new TextView(activity));
        } else {
            final ListView list = new ListView(activity);
            list.setId(APP_LIST_ID);
            panel.addView(list);
        }
        return panel;
    }

    private Button tabButton(int text) {
        final Button b = new Button(activity);
        b.setText(text);
        return b;
    }

    private RelativeLayout container() {
        return (RelativeLayout) activity.findViewById(android.R.id.toggle);
    }

    private void showNearby(boolean shown) {
        final boolean onMap = shown && lastPanelId == android.R.id.closeButton;
        activity.findViewById(android.R.id.list).setVisibility(shown && !onMap ? View.VISIBLE : View.GONE);
        final View map = activity.findViewById(android.R.id.primary);
        if (map != null) {
            map.setVisibility(onMap ? View.VISIBLE : View.GONE);
        }
    }

    /** Picks the nearby list's mode (checkbox, inputArea: the list; closeButton: the map). */
    public void selectPanel(View view) {
        lastPanelId = view.getId();
        if (lastPanelId == android.R.id.closeButton) {
            final ListView located = (ListView) activity.findViewById(android.R.id.list_container);
            if (panelAdapter == null && located != null) {
                panelAdapter = new PanelListAdapter(activity, activity.listAdapter);
                located.setAdapter(panelAdapter);
            }
            showSelected();
        }
        createPanel(android.R.id.hint);
    }

    /** The map's line on the selected buddy: the name and where. */
    private void showSelected() {
        final TextView line = (TextView) activity.findViewById(android.R.id.text2);
        if (line == null) {
            return;
        }
        if (savedBuddy == null) {
            line.setText("");
            return;
        }
        final MyLocation loc = savedBuddy.getLocation();
        line.setText(savedBuddy.getName() + (loc == null || loc.isUnknown() ? ""
                : " " + IMWrap.getInstance().getDistanceText(activity, loc)));
    }

    public void selectTab(View view) {
        savedTabId = view.getId();
        final BuddyAdapter adapter = activity.getBuddyAdapter();
        if (adapter != null) {
            adapter.showTab(savedTabId);
        }
    }

    public void setSelectedBuddy(Buddy buddy) {
        savedBuddy = buddy;
    }

    public int getCurrentPanelId() {
        return currentPanelId;
    }

    public int getLastPanelId() {
        return lastPanelId;
    }

    public int getCurrentTabId() {
        return savedTabId;
    }

    public PanelListAdapter getPanelAdapter() {
        return panelAdapter;
    }

    /** The buddy of a context menu on the nearby list, or on the map's list. */
    public Buddy getBuddy(AdapterView.AdapterContextMenuInfo info) {
        if (lastPanelId == android.R.id.closeButton && panelAdapter != null) {
            return panelAdapter.getItem(info.position);
        }
        return activity.listAdapter.getItem(info.position);
    }

    /** The map is read again: the nearby list from the start, whose located buddies it shows. */
    public void refresh(boolean clean) {
        IMWrap.getInstance().requestNearby(clean);
        if (panelAdapter != null) {
            panelAdapter.notifyDataSetChanged();
        }
        showSelected();
    }

    /** Closes the app drawer. */
    public void collapse() {
        final RelativeLayout root = container();
        final View last = root.getChildAt(root.getChildCount() - 1);
        if (last instanceof SlidingDrawer) {
            ((SlidingDrawer) last).close();
        }
    }

    public TouchableLayout getTouchableLayout() {
        return touchableLayout;
    }

    public void setTouchableLayout(TouchableLayout layout) {
        touchableLayout = layout;
    }

    /** Takes the made panels off the screen. */
    public void release() {
        final RelativeLayout root = container();
        for (int i = 0; i < panels.size(); i++) {
            if (root != null) {
                root.removeView(panels.valueAt(i));
            }
        }
        panels.clear();
        panelAdapter = null;
    }

    public void destroy() {
        release();
        touchableLayout = null;
    }
}
