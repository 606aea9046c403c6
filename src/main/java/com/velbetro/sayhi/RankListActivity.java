/*
 * Screen that lists ranked buddies under two tabs and fetches more rows as the user scrolls. Each
 * page comes from IMWrap.getRankList: a list it returns straight away is shown at once, and pages
 * delivered later through mCallback are shown on the UI thread. tabCounts holds how many rows each
 * tab has loaded and serves as the offset for the next request, and loadingFlags blocks a second
 * request for a tab while one is pending. A receiver registered between onStart and onStop shows a
 * text sent by broadcast and refreshes single buddies.
 */
package com.velbetro.sayhi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util.Logger;
import app.ui.widget.ObjectCallback;
import app.adapter.BuddyListAdapter2;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.chatview.AdHelper;
import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.List;

public class RankListActivity extends SwipeActionBarActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * These are the last values onScroll reported; onScrollStateChanged reads them to decide
     * whether the end of the list is in view.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * The selected tab, 0 or 1, which indexes both tabCounts and loadingFlags.
     */
    private int tabIndex;
    /**
     * Rows loaded per tab; the next page request uses this count as its start offset.
     */
    private int[] tabCounts = {0, 0};
    private ListView listView;
    private BuddyListAdapter2 adapter;
    private ObjectCallback mCallback = new ObjectCallback() {
        @Override
        public void onItem(int type, final Object obj) {
            // Only type 0 with a non-null list counts as a page, and other callback types are
            // ignored. An empty page leaves the tab's loading flag set, so scrolling requests no
            // further pages for that tab.
            if (type == 0 && obj != null) {
                final List<Buddy> list = (List<Buddy>) obj;
                if (list.size() > 0) {
                    loadingFlags[tabIndex] = false;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run () {
                            try {
                                // This runs on the UI thread, so the counter and the adapter are
                                // changed only there, as in onClick.
                                tabCounts[tabIndex] += list.size();
                                showBuddies(list);
                            } catch (Exception e) {
                                Logger.logError("RankListActivity", e);
                            }
                        }
                    });
                }
            }

        }

    };
    /**
     * One pending-request flag per tab; a scroll-triggered request sets it, and a non-empty page
     * clears it.
     */
    private boolean[] loadingFlags = new boolean[]{false, false};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.inflateThemedLayout(this, R.layout.rank_list);

        adapter = new BuddyListAdapter2(this);
        final ListView listView = findViewById(android.R.id.list);
        this.listView = listView;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> av, View view, int pos, long id) {
                final Buddy buddy = adapter.getBuddy(pos);
                Navigator.openBuddyProfile(RankListActivity.this, buddy);
            }
        });


        this.findViewById(android.R.id.button1).setOnClickListener(this);
        this.findViewById(android.R.id.button2).setOnClickListener(this);


        // Gender 0 opens on tab 1, and any other value opens on tab 0.
        final int gender = AppPrefs.getGender(this);
        final int tabIndex = (gender == 0) ? 1 : 0;
        selectTab(tabIndex);
        listView.setOnScrollListener(this);

        // A non-null first page is shown at once and sets the tab's row count; on null, tabCounts
        // stays 0 and showBuddies does nothing.
        final List<Buddy> firstPage = IMWrap.getInstance().getRankList(this, tabIndex, 0, mCallback);
        if (firstPage != null) {
            tabCounts[tabIndex] = firstPage.size();
        }
        showBuddies(firstPage);
        AdHelper.loadFullScreenAd(this);

    }

    /**
     * Null input changes nothing. In both other cases the empty view is hidden, and only a
     * non-empty list reaches the adapter.
     */
    private void showBuddies (List<Buddy> data) {
        if (data != null) {
            if (data.size() == 0) {
                findViewById(android.R.id.empty).setVisibility(View.GONE);
            } else {
                adapter.updateBuddies(data, false);
                findViewById(android.R.id.empty).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the button that switches to the other tab stays enabled: with tab 0 selected, button1
     * (which selects tab 1) is on and button2 is off.
     */
    private void selectTab(int index) {
        this.tabIndex = index;
        if (this.tabIndex == 0) {
            findViewById(android.R.id.button1).setEnabled(true);
            findViewById(android.R.id.button2).setEnabled(false);
        } else {
            findViewById(android.R.id.button1).setEnabled(false);
            findViewById(android.R.id.button2).setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Navigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    protected void onStart () {
        super.onStart();
        // The receiver is registered in onStart and removed in onStop, so broadcasts are handled
        // only while the screen is visible.
        final IntentFilter filter = filter2;
        // From Android 13 (TIRAMISU) on, a receiver registered at runtime must say whether it is
        // exported, and this one is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    protected void onStop () {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive (Context context, Intent intent) {
            try {
                // notifyReceived runs for every broadcast before the action is checked.
                ActivityHelper.notifyReceived();
                final String action = intent.getAction();
                if (action.equals("chrl.aem")) {
                    final String error = intent.getStringExtra("chrl.dt2");
                    if (error != null) {
                        AppUtils.showLongMessage(RankListActivity.this, error);
                    }

                } else if (action.equals("bdy.s.up")) {
                    // The buddy in the "chrl.dt" extra is passed to adapter.refreshBuddy.
                    final Buddy bdy = intent.getParcelableExtra("chrl.dt");
                    adapter.refreshBuddy(bdy);
                }
            } catch (Exception e) {
                Log.e("RankListActivity", "ERROR in onReceive");
                e.printStackTrace();
            }

        }
    };
    private final IntentFilter filter2;

    {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("chrl.aem");
        filter.addAction("bdy.s.up");
        filter2 = filter;
    }

    @Override
    public void onClick (View v) {
        // Each button switches the tab and reloads page one (offset 0) for it. It then resets that
        // tab's row count to the returned size, or 0, clears the adapter and scrolls to the top if
        // rows came back. For example, button2 selects tab 0, and tabCounts[0] becomes the size of
        // the returned list.
        switch (v.getId()) {
            case android.R.id.button1:
                selectTab(1);
                final List<Buddy> list = IMWrap.getInstance().getRankList(this, tabIndex, 0, mCallback);
                if (list != null) {
                    tabCounts[tabIndex] = list.size();
                } else {
                    tabCounts[tabIndex] = 0;
                }
                adapter.clear();
                showBuddies(list);
                if (list != null && list.size() > 0) {
                    listView.setSelection(0);
                }
                break;
            case android.R.id.button2:
                selectTab(0);
                final List<Buddy> list2 = IMWrap.getInstance().getRankList(this, tabIndex, 0, mCallback);
                if (list2 != null) {
                    tabCounts[tabIndex] = list2.size();
                } else {
                    tabCounts[tabIndex] = 0;
                }
                adapter.clear();
                showBuddies(list2);
                if (list2 != null && list2.size() > 0) {
                    listView.setSelection(0);
                }
                break;
        }
    }

    @Override
    public void onScroll (AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged (AbsListView view, int arg1) {
        final int count = adapter.getCount();

        // Asks for the next page when three things hold: the visible rows reach the second-to-last
        // row, the list holds at least 20 rows, and no request is pending for this tab. Example:
        // with 20 rows, first visible 12 and 8 visible, 20 >= 19, so a page starting at
        // tabCounts[tab] is requested.
        if ((visibleItemCount + firstVisibleItem) >= (count - 1) && count >= 20 && !loadingFlags[tabIndex]) {
            loadingFlags[tabIndex] = true;
            // The return value is not used here; the new rows arrive through mCallback, which also
            // clears the pending flag.
            IMWrap.getInstance().getRankList(this, tabIndex, tabCounts[tabIndex], mCallback);
        }

    }
}
