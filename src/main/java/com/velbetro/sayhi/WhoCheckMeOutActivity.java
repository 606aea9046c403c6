/*
 * Shows a paged list of users who checked out the current user. onCreate requests the first page.
 * Further pages are requested when scrolling nears the end. Each non-empty reply on
 * buddyListCallback advances pageOffset and hands the list to the adapter on the UI thread. The
 * loading flag blocks new scroll requests while one is outstanding. A broadcast receiver, active
 * between onStart and onStop, shows server messages and refreshes single buddies.
 */
package com.velbetro.sayhi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.Logger;
import app.adapter.BuddyListAdapter2;
import app.ui.widget.ObjectCallback;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.chatview.AdHelper;

import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.List;

public class WhoCheckMeOutActivity extends SwipeActionBarActivity
		implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

	BuddyListAdapter2 adapter;
	
	/**
	 * Counts the buddies received so far and is sent as the offset of the next request; a 20-item
	 * first page moves it from 0 to 20.
	 */
	private int pageOffset = 0;

	private SwipeRefreshLayout refreshLayout;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		refreshLayout = (SwipeRefreshLayout) ThemeUtils.inflateThemedLayout(this,
				R.layout.who_check_me_out).findViewById(R.id.progressbar);

		ThemeUtils.applyRefreshColors(refreshLayout);

		refreshLayout.setOnRefreshListener(this);

		adapter = new BuddyListAdapter2(this);

		final String title = getIntent().getStringExtra("chrl.dt");
		getSupportActionBar().setTitle(title);

		final ListView list = (ListView)findViewById(android.R.id.list);
		ThemeUtils.applySelectorTint(list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new BuddyItemClickListener(this));
		list.setOnScrollListener(this);

		// If the call returns a non-empty list, it is shown at once; otherwise the page arrives
		// only through buddyListCallback.
		loadBuddies(IMWrap.getInstance().getWhoCheckedMeList(this, pageOffset, buddyListCallback));
		AdHelper.loadFullScreenAd(this);
	}
	
	private ObjectCallback buddyListCallback = new ObjectCallback() {

		@Override
		public void onItem(final int retCode, final Object data) {
			// A failed reply, null data or an empty page changes nothing, not even the loading
			// flag, so after such a reply scrolling requests no more pages.
			if (retCode == 0 && data != null) {
				final List<Buddy> list = (List<Buddy>) data;
				if (list.size() > 0) {
					loading = false;
					// The banner ad is requested only for the first page and only for users whose
					// type is not VIP.
					if (pageOffset == 0 && !Buddy.hasVipType(ServiceStub.userType)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								AdHelper.getBannerAd(WhoCheckMeOutActivity.this, adapter.adListener, 1, true);
							}

						});
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// The offset is updated on the UI thread together with the
								// adapter, so the next request starts after what is shown.
								pageOffset += list.size();
								loadBuddies(list);
							} catch (Exception ex) {
								Logger.logException("WhoCheckMeOutActivity", ex);
							}
						}
					});
				}
			}
		}
	};

	private void loadBuddies(List<Buddy> list) {
		// A null list leaves the empty view unchanged; an empty non-null list hides it.
		if (list == null || list.size() == 0) {
			Log.e("WhoCheckMeOutActivity", "Will load List...");
			if (list != null) {
				findViewById(android.R.id.empty).setVisibility(View.GONE);
			}
			return;
		}
		adapter.updateBuddies(list, false);

		findViewById(android.R.id.empty).setVisibility(View.GONE);
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh only stops the spinner and does not reload the list.
		refreshLayout.setRefreshing(false);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks IMWrap to clear its buddy list once this screen is destroyed.
		IMWrap.getInstance().clearBuddyList();
	}
	
	private boolean loading = false;
	
	private int firstVisibleItem;
	private int visibleItemCount;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		final int count = adapter.getCount();
		// Fires when the visible rows reach the second-to-last item: with 20 items, first visible
		// 12 and 7 visible, 19 >= 19 requests more.
		if (visibleItemCount + firstVisibleItem >= count - 1) {
			// Lists with fewer than 20 items never request a further page.
			if (count >= 20 && !loading) {
				loading = true;
				IMWrap.getInstance().getWhoCheckedMeList(this, pageOffset, buddyListCallback);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			Navigator.finishWithTransition(this, false);
			return true;
		default:
			return super.onOptionsItemSelected(item);	
		}
	}
	
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Every matching broadcast first dismisses any waiting dialog; errors while handling
			// it are logged, not thrown.
			try {
				ActivityHelper.dismissWaitingDialog();
				final String intentName = intent.getAction();
				if (intentName.equals("chrl.aem")) {
					final String msg = intent.getStringExtra("chrl.dt2");
					if (msg != null) {
						AppUtils.showLongMessage(WhoCheckMeOutActivity.this, msg);
						return;
					}
				} else if (intentName.equals("bdy.s.up")) {
					final Buddy buddy = (Buddy) intent.getParcelableExtra("chrl.dt");
					adapter.refreshBuddy(buddy);
				}
			} catch (Exception ex) {
				Log.e("WhoCheckMeOutActivity", "ERROR in onReceive");
				ex.printStackTrace();
			}
		}
	};
	
	private final IntentFilter receiverFilter;
	{
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("chrl.aem");
		receiverFilter.addAction("bdy.s.up");
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so broadcasts are handled only while the
		// screen is visible.
		registerReceiver(this.updateReceiver, receiverFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(this.updateReceiver);
	}
}
