/*
 * Shows a grid of plugin items (emoji, common or themes, picked by the "chrl.dt" intent extra) and
 * either opens the tapped plugin or, in select mode, returns its package name to the caller.
 * Content comes from MoreDataLoader. Its callback refreshes the adapter on the UI thread. For the
 * emoji tab, scroll events load further pages, guarded by the static loadingMore flag. Results
 * from plugins (request 153) and the theme screen (1509) are routed in onActivityResult. A banner
 * ad follows the activity's pause, resume and destroy calls.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melrabex.chatroulette.plugin.MoreDataLoader;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.PluginItem;
import com.google.android.gms.ads.AdView;
import com.velbetro.sayhi.chatview.AdHelper;
import com.velbetro.sayhi.chatview.SmileyPanel;

import app.ui.widget.ObjectCallback;
import app.util.Logger;
import app.adapter.PluginListAdapter;
import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.List;

public class ExploreActivity extends SwipeActionBarActivity implements AbsListView.OnScrollListener {

	private PluginListAdapter adapter;
	private int tabMode;
	private GridView gridView;
	/**
	 * Static, so it is shared by every instance. It is set when a next page of emojis is requested
	 * and cleared once the callback delivers a non-null object.
	 */
	private static boolean loadingMore;
	/**
	 * Last values reported by onScroll, read later in onScrollStateChanged to decide whether the
	 * end of the grid is reached.
	 */
	private int visibleItemCount, firstVisibleItem;
	private AdView adView;
    private boolean selectMode;

	@SuppressWarnings("boxing")
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any exception while handling a result is logged here rather than thrown out of the
		// activity.
		try {
			switch (requestCode) {
			case 153:
				// Extras are only read for RESULT_OK results from request 153.
				if(resultCode != Activity.RESULT_OK) return;
				final Bundle b = data.getExtras();
				final String pluginMsg = "plugin msg!!"+b.keySet()+" dataIntent:"+data;
				// Action 1 opens a buddy profile, 2 passes text on to SelectBuddyActivity, and 3
				// applies a bubble style. A missing action (-1) or any other value does nothing
				// here.
				switch(b.getInt("com.melrabex.action", -1)) {
				case 1:
					Buddy buddy = null;
					try {
						buddy = b.getParcelable("chrl.dt");
					} catch (Exception e) {
						AppUtils.showToast(this, R.string.please_update_to_latest_version);
						ActivityHelper.toggleApkDownload(this, "com.renlevik.plugin.shakeshake");
					}
					Navigator.openBuddyProfile(this, buddy);
					break;
				case 2:
					final String text = b.getString("chrl.dt");
					final String cachedPath = ActivityHelper.cachedPath;
					final Intent i = new Intent(this, SelectBuddyActivity.class);
					i.putExtra("chrl.txt", text);
					startActivity(i);
					break;

				case 3:
					ActivityHelper.handleBubbleStyle(this, b);
					break;
				}
				// Checked after every action, including unknown ones. Only this exact flag value
				// starts a full-screen ad.
				final int adFlags = b.getInt("chrl.dt4", -1);
				if (adFlags == 1500114) {
					AdHelper.initFullScreenAd(this);
				}
				break;
			case 1509:
				UiWrapper.onThemeResult(this, resultCode, data);
				break;
			}
		} catch (final Exception e) {
			Logger.error("ExploreActivity", "ERROR in onActivityResult", e);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// A missing extra gives -1, which falls to the default branches below and shows themes.
		tabMode = intent.getIntExtra("chrl.dt", -1);
        selectMode = intent.getBooleanExtra("chrl.dt2", false);

		final View v = ThemeUtils.inflateThemedLayout(this, R.layout.explore);
		ThemeUtils.applyBackgroundColor(v.findViewById(R.id.layout));
		gridView = (GridView) findViewById(android.R.id.list);
		ThemeUtils.applySelectorTint(gridView);
		gridView.setOnScrollListener(this);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				final PluginItem plugin = adapter.getPlugin(position);
				// With an installed plugin, its package name goes back under "chrl.dt" with
				// RESULT_OK and the screen closes. Otherwise a download is toggled and the screen
				// stays open.
				if (selectMode) {
					if (ActivityHelper.isPackageInstalled(ExploreActivity.this, plugin.getPackageName())) {
						final String pluginPkgName = adapter.getPlugin(position).getPackageName();
						final Intent intent = new Intent();
						intent.putExtra("chrl.dt", pluginPkgName);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						ActivityHelper.toggleApkDownload(ExploreActivity.this, plugin.getPackageName());
                    }
                } else {
					plugin.openPlugin(ExploreActivity.this);
				}
			}
		});
        adView = AdHelper.createBannerAd(this, (ViewGroup) v);

		final int titleId;
		// Mode 2 is titled emoji, 0 common, and any other value themes.
		switch(tabMode) {
		case 2:
			titleId = R.string.plugin_tab_emoji;
			break;
		case 0:
			titleId = R.string.plugin_tab_common;
			break;
		default:
			titleId = R.string.plugin_tab_themes;
		}
		getSupportActionBar().setTitle(titleId);

		// Smileys are loaded only in select mode. Otherwise the adapter gets null.
		adapter = new PluginListAdapter(this, tabMode, selectMode ? SmileyPanel.loadSmileys(this) : null);
		gridView.setAdapter(adapter);
		// Mode 0 starts no load here. Mode 2 requests the first emoji page (false), and any other
		// mode loads themes.
		switch (tabMode) {
		case 0:
			break;
		case 2:
			MoreDataLoader.loadEmojis(this, null, loadListener,false, false);
			break;
		default:
			MoreDataLoader.loadThemes(this, null, loadListener, false);
		}
	}

	private ObjectCallback loadListener = new ObjectCallback() {

		@SuppressWarnings("synthetic-access")
		@Override
		public void onItem(final int type, final Object object) {
			// The adapter change is posted to the UI thread. A null object refreshes the grid but
			// leaves loadingMore unchanged.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						adapter.notifyDataSetChanged();
					if (object != null) {
						loadingMore = false;
					}
					} catch (final Exception ignore) {
					}
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		try {
            // Nulled after destroy so a second onDestroy skips it.
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
		} catch(final Exception ignore) {
		}
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(final android.view.MenuItem item) {
		switch(item.getItemId())
		{
		case android.R.id.home:
			Navigator.finishWithTransition(this, false);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		try {
            if (adView != null) adView.pause();
		} catch(final Exception ignore) {
		}
		super.onPause();
		final List<PluginItem> list;
		// Only modes 2 and 3 clear the "new" marks when leaving. Other modes skip the loop.
		if (tabMode == 2) {
			list = MoreDataLoader.getEmojiList();
		} else if (tabMode == 3) {
			list = MoreDataLoader.getThemeList();
		} else {
			list = null;
		}
		if (list != null) {
			int sz= list.size();
			for (int i = 0; i<sz; i++) {
				final PluginItem media = list.get(i);
				if (media.isMarkedNew()) {
					media.setMarkedNew(false);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		try {
            if (adView != null) adView.resume();
		} catch(final Exception ignore) {
		}
		super.onResume();
	}

	@Override
	public void onScroll(final AbsListView AbsListView, final int firstVisibleItem, final int visibleItemCount, final int arg3) {
		// Only stored here. Paging is decided when the scroll state changes.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		final int totalItemCount = adapter.getCount();
		// load the next page of emojis once the end of the grid is reached
		if (((this.visibleItemCount + this.firstVisibleItem) >= (totalItemCount -1)) && (totalItemCount >= 20) && (tabMode == 2)) {
			// Example: with 20 items, first visible 12 and 8 visible, 20 >= 19, so a page is
			// requested with the "more" flag true. loadingMore blocks further requests until the
			// callback returns data.
			if (!loadingMore) {
				loadingMore = true;
				MoreDataLoader.loadEmojis(this, null, loadListener, true, false);
			}
		}
	}
}
