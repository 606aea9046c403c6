package com.velbetro.sayhi;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapters.GroupListAdapter;
import common.utils.AppUtils;
import common.utils.NavigationUtils;
import listeners.ScrollListener;
import ui.DeviceInfo;
import ui.ViewHelper;

// Shows a list of groups that is loaded in the background.
// It inherits from SwipeActionBarActivity to add swipe functionality.
public class GroupListActivity extends SwipeActionBarActivity {
    public static final int NONE = 0;
    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    // Sets up the list and, when the network is available and the user is connected,
    // dispatches a background task with the list passed in the intent.
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTranslucentStatus(this, true);
        // The list may be null when the intent has no "chrl.dt" extra; it is passed on to the task
        // unchanged either way.
        ArrayList categoryList = getIntent().getParcelableArrayListExtra("chrl.dt");
        final View topLevelContainer = ViewHelper.inflateLayout(this, R.layout.show_music_list, true, false);
        // Legacy devices undo the transparent status bar set above and get an opaque background
        // colour instead.
        if (DeviceInfo.isLegacyDevice()) {
            AppUtils.setTranslucentStatus(this, false);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            topLevelContainer.setBackgroundColor(ViewHelper.getBackgroundColor(this));
        }

        recyclerView = findViewById(R.id.list);
        ViewHelper.applyDefaults(recyclerView);
        recyclerView.setLayoutManager(ListLayoutFactory.createLayoutManager(false));
        recyclerView.addOnScrollListener(new ScrollListener(this));

        // Created before the early returns below, so the adapter field is set even when no task is
        // dispatched.
        adapter = new GroupListAdapter(this);
        //If the network is available and the user is connected, 
        //the activity dispatches a task using the executor service to fetch the list of groups.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(R.string.error_network_not_available, this);
            return;
        }
        if (!ConnectionState.isConnected()) {
            AppUtils.showToast(R.string.error_not_connected, this);
            return;
        }

        // Task code 11 carries the category list read from the intent, which may be null.
        AppConfig.executor.execute(new DispatchRunnable(11, this, categoryList));

    }
    //The updateList method updates the adapter with the new list of groups
    public static void updateList(GroupListActivity groupListActivity, List list) {
        try {
            groupListActivity.recyclerView.setAdapter(groupListActivity.adapter);
            groupListActivity.adapter.items.submitList(list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
 //If the action item ID is android.R.id.home, the method calls 
 // NavigationUtils.navigateUp(this) to navigate up in the app hierarchy and returns true.
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            NavigationUtils.navigateUp(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
