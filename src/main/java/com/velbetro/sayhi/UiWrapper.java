package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.Logger;
import app.util.UrlBuilder;
import app.adapter.ChatPagerAdapter;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.PluginItem;
import com.google.android.material.snackbar.Snackbar;
import com.renlevik.view.arcmenu.ReverseArcMenuFlatTouchable;
import com.velbetro.sayhi.tutor.TutorActivity;

import common.customview.BadgeDrawable;
import common.customview.CustomAlertBuilder;
import common.customview.RevealColorView;
import common.customview.SlidingTabLayout;
import common.utils.AppUtils;
import common.utils.BuddyFinder;

import java.util.List;

/**
 * Drives the main screen's pager, tabs, arc menu and action bar menu for one activity, and
 * receives arc menu clicks. viewPager, pagerAdapter and tabLayout stay null until setupViews runs,
 * so call it before any method that reads them.
 */
public class UiWrapper implements View.OnClickListener, PagerState {

	public final ReverseArcMenuFlatTouchable arcMenu;
	private final ChatrouletteNew activity;
	private final Handler handler;
	private final RevealColorView revealColorView;

	ViewPager viewPager;
	ChatPagerAdapter pagerAdapter;
	private SlidingTabLayout tabLayout;
	private int pendingTab;

	private Menu menu;
	private final View rootView;

	private IMWrap settings = IMWrap.getInstance();

	public UiWrapper(
			ChatrouletteNew activity_,
			View rootView_) {
		activity = activity_;
		arcMenu = ((ReverseArcMenuFlatTouchable) activity_.findViewById(R.id.arc_menu));
		arcMenu.arcMenu.setMargin(AppUtils.dpToPx(activity_, 16));
		revealColorView = (RevealColorView) activity_.findViewById(R.id.reveal_color_view);
		handler = new Handler();
		rootView = rootView_;
	}

	/**
	 * Acts only on RESULT_OK with a "chrl.dt" string containing "easyroid.theme.". A key equal to
	 * the saved one leaves the activity open; any other key is saved and the activity finishes.
	 */
	public static void onThemeResult(
			AppCompatActivity activity_,
			int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			final String keyResult = data.getExtras().getString("chrl.dt");
			if (keyResult.indexOf("easyroid.theme.") != -1) {
				final String oldKey = AppPrefs.getSavedPassKey(activity_);
				if (oldKey == null || oldKey.length() == 0 || !oldKey.equals(keyResult)) {
					AppPrefs.saveBackupKey(activity_, keyResult);
					// ExploreActivity reports result code 999 to its caller before finishing.
					if (activity_ instanceof ExploreActivity) {
						activity_.setResult(999);
					}
					activity_.finish();
				}
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public ChatPagerAdapter getPagerAdapter() {
		return pagerAdapter;
	}

	public int getPendingTab() {
		return pendingTab;
	}

	public int getCurrentSubTab() {
		return pagerAdapter.getTabPosition(getCurrentTab());
	}

	public int getSubTabIndex(final int tabIndex) {
		return pagerAdapter.getTabPosition(tabIndex);
	}

	public int getCurrentTab() {
		return viewPager.getCurrentItem();
	}

	/**
	 * A "chrl.dt3" extra only refreshes the pager, and only when buddies are found. Without it,
	 * "dt.clr" first resets the finder list, then a new search starts.
	 */
	public void handleLaunchIntent(
			final Intent intent,
			boolean isFirstLaunch_,
			boolean welcomeScreenHidden_) {
		final ChatrouletteNew activity_ = activity;
		if (intent.hasExtra("chrl.dt3")) {
			final List newBuddies = BuddyFinder.getInstance(activity_).getBuddies();

			if (newBuddies != null && newBuddies.size() > 0) {
				pagerAdapter.refreshOnUiThread();
				ActivityHelper.setRefreshing(activity_, false);
			}
		} else {
			if (intent.hasExtra("dt.clr")) {
				BuddyFinder.getInstance(activity_).reset();
				RecyclerView.Adapter adapter = pagerAdapter.getFindList();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			settings.findMore(activity, true,
					pagerAdapter.getStatusListener(),
					handler);
		}

		// On first launch the tutorial is skipped when the welcome screen is hidden, but the
		// welcome-back message is always sent. The extras below are read only on later launches.
		if (isFirstLaunch_) {
			if (!welcomeScreenHidden_) {
				activity_.startActivity(new Intent(activity_, TutorActivity.class));
			}
			ActivityHelper.sendWelcomeBack(activity_);
		} else {
			pagerAdapter.refreshCurrentTab();
			if (intent.hasExtra("chrl.dt2")) {
				final AlertDialog.Builder builder = new CustomAlertBuilder(activity_, 1, false).setTitle(R.string.plugin_rich_list);
				builder.setMessage(R.string.superstar_gone);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface ddialog,
									int which) {
								PluginItem.openRichLeaderBoard(activity_);
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface ddialog,
									int which) {
							}
						});
				builder.show();
			} else if (intent.hasExtra("chrl.dt")) {
				// A missing or non-positive minimum skips the version check.
				final int minimum = intent.getIntExtra("chrl.dt", 0);
				if (minimum > 0) {
					try {
						final int versionCode = activity_.getPackageManager().getPackageInfo(activity_.getPackageName(), 0).versionCode;
						if (versionCode < minimum) {
							activity_.showDialog(1203);
						}
					} catch (PackageManager.NameNotFoundException exx) {
						Log.e("UIWrap", "ERROR in retrieveVersionCode");
					}
				}
			}
		}
	}

	public void refreshAll() {
		updateUnreadBadge(true);
		updateTabIcon();

	}

	/**
	 * Sets a zero-count badge on tab 2. Errors are logged, not thrown.
	 */
	public void updateTabIcon() {
		try {
			final BadgeDrawable badge = BadgeDrawable.create(activity, 0);
			((TextView) tabLayout.getTabView(2)).setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);
			if (pagerAdapter.exploreAdapter != null) {
				pagerAdapter.getExploreAdapter().notifyItemChanged(2);
				pagerAdapter.getExploreAdapter().notifyItemChanged(4);
			}
		} catch (Exception ex) {
			Logger.logException("UIWrap", ex);
		}
	}

	/**
	 * Total unread is group members plus buddy rows, and it is returned even when needRefreshTab
	 * is false and no UI changes.
	 */
	public int updateUnreadBadge(boolean needRefreshTab) {
		final int unreadBuddies = ActivityHelper.countBuddyRows(activity.getContentResolver());

		final int totalUnread = (IMWrap.getInstance().getGroupMemberCount(activity, null) + unreadBuddies);
		if (needRefreshTab) {
			final BadgeDrawable badge = BadgeDrawable.create(activity, totalUnread);
			((TextView) tabLayout.getTabView(1)).setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);
			int currentTab = getCurrentTab();
			// Only pages 1 and 3 are refreshed here.
			if (currentTab == 3 || currentTab == 1) {
				pagerAdapter.refreshCurrentTab();
			}
			// The hint appears once: the flag is set before showing, so later calls skip it. It
			// needs more than 3 unread buddy rows.
			if (unreadBuddies > 3 && !AppPrefs.markMsgReceivedOnce(activity)) {
				AppPrefs.markMsgReceived(activity);
				final Snackbar snackbar = Snackbar.make(rootView, activity.getString(R.string.receive_message_hint), Snackbar.LENGTH_INDEFINITE);
				snackbar.setAction(R.string.dismiss, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						snackbar.dismiss();
					}
				});
				snackbar.getView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityHelper.openPrivacy(activity);
						snackbar.dismiss();
					}
				});
				ThemeUtils.styleSnackbar(snackbar);
				snackbar.show();
			}
		}
		return totalUnread;
	}

	/**
	 * Only the first menu is kept; later calls are ignored.
	 */
	public void setMenu(Menu menu_) {
		if (menu == null) {
			menu = menu_;
		}
	}

	/**
	 * pageId is the pager page and tabId its sub-tab. Menu changes run only when onScrolled is
	 * false and a menu has been set, but the adapter's tab position is always updated.
	 */
	public void onTabSelected(
			final int pageId,
			final int tabId,
			boolean onScrolled,
			final View titleView) {

		if (pageId == 0) { // going to nearby tab

			if (tabId == 3) {
				final int targetPosInView = pagerAdapter.getTabPosition(pageId);
				// Records the nearby page's current sub-tab as pending only while page 0 is
				// showing and that sub-tab is not 3.
				if (getCurrentTab() == 0 && targetPosInView != 3) {
					pendingTab = targetPosInView;
				}
			} else {
				if (titleView != null) {
					final int location[] = new int[2];
					titleView.getLocationOnScreen(location);
					// Reveal starts at the title view's center: a view at x=100 with width 60
					// gives x=130.
					revealColorView.startReveal(location[0] + (titleView.getWidth() >> 1), location[1] + (titleView.getHeight() >> 1));
				}
				switch (tabId) {
				// Sub-tab 0 shows the list icon and 1 the waterfall icon; any other non-3 value
				// shows the map icon.
				case 0:
					arcMenu.setCenterImageResource(R.drawable.widget_icon_find_list);
					break;
				case 1:
					arcMenu.setCenterImageResource(R.drawable.widget_icon_find_waterfall);
					break;
				default:
					arcMenu.setCenterImageResource(R.drawable.widget_icon_find_map);
					break;
				}
			}
		}

		pagerAdapter.updateTabPosition(pageId, tabId, onScrolled);
		if (!onScrolled) {
			final Menu menu_ = menu;
			if (menu_ == null) {
				return;
			}
			final Activity context = activity;
			final ActionBar actionBar = activity.getSupportActionBar();
			switch (pageId) {
			case 2:
				arcMenu.setVisibility(View.GONE);
				final MenuItem searchMenu = menu_.findItem(R.id.action_search_shout);
				searchMenu.setIcon(ThemeUtils.getTintedDrawable(context, R.drawable.actionbar_get_points));
				searchMenu.setTitle(R.string.buy_points);
				searchMenu.setVisible(true);
				menu_.findItem(R.id.action_create).setVisible(false);
				menu_.findItem(R.id.action_ignore).setVisible(false);
				UrlBuilder.setItemsVisible(menu_, R.id.menu_cb_people, false, R.id.menu_cb_groups,
						false);

				actionBar.setTitle(R.string.tab_explore);
				break;
			case 0:
				menu_.findItem(R.id.menu_cb_people).setTitle(R.string.people_nearby);
				menu_.findItem(R.id.menu_cb_groups).setTitle(R.string.group_nearby);
				UrlBuilder.setItemsVisible(menu_, R.id.menu_cb_people, true, R.id.menu_cb_groups,
						true);

				menu_.findItem(R.id.action_ignore).setVisible(false);
				// Sub-tab 3 shows groups: arc menu hidden, create shown, sort and search hidden.
				if (tabId == 3) {
					arcMenu.setVisibility(View.GONE);
					menu_.findItem(R.id.action_create).setVisible(true);
					UrlBuilder.setItemsVisible(menu_,
							R.id.menu_sort, false,
							R.id.action_search_shout,
							false);
					menu_.findItem(R.id.menu_cb_people).setChecked(false);
					menu_.findItem(R.id.menu_cb_groups).setChecked(true);
					actionBar.setTitle(R.string.group_nearby);
				} else {
					arcMenu.setVisibility(View.VISIBLE);
					final MenuItem searchMenu_ = menu_.findItem(R.id.action_search_shout);
					// Sub-tab 2 turns the search item into shout.
					if (tabId == 2) {
						searchMenu_.setIcon(ThemeUtils.getTintedDrawable(context, R.drawable.actionbar_shout_icon));
						searchMenu_.setTitle(R.string.shout);
					} else {
						searchMenu_.setIcon(ThemeUtils.getTintedDrawable(context, R.drawable.actionbar_search_icon));
						searchMenu_.setTitle(R.string.action_search);
					}
					searchMenu_.setVisible(true);
					menu_.findItem(R.id.action_create).setVisible(
							false);
					menu_.findItem(R.id.menu_cb_groups).setChecked(false);
					menu_.findItem(R.id.menu_cb_people).setChecked(true);
					actionBar.setTitle(R.string.people_nearby);
				}
				break;
			case 1:
				arcMenu.setVisibility(View.GONE);
				menu_.findItem(R.id.action_ignore).setVisible(true);
				UrlBuilder.setItemsVisible(menu_, R.id.action_search_shout, false,
						R.id.action_create, false);
				UrlBuilder.setItemsVisible(menu_, R.id.menu_cb_people, false, R.id.menu_cb_groups,
						false);
				actionBar.setTitle(R.string.sub_tab_recent_chats);
				break;
			default:
				menu_.findItem(R.id.menu_cb_people).setTitle(R.string.sub_tab_buddy_list);
				menu_.findItem(R.id.menu_cb_groups).setTitle(R.string.sub_tab_group);
				UrlBuilder.setItemsVisible(menu_, R.id.menu_cb_people, true, R.id.menu_cb_groups,
						true);
				menu_.findItem(R.id.action_create).setVisible(true);
				arcMenu.setVisibility(View.GONE);
				menu_.findItem(R.id.action_search_shout).setVisible(false);
				menu_.findItem(R.id.action_ignore).setVisible(false);
				// Sub-tab 0 subtitles with the recent count; any other sub-tab subtitles with the
				// group count, showing "0" when the list is null.
				if (tabId == 0) {
					actionBar.setTitle(context.getString(R.string.subtitle_hotlist, String.valueOf(ActivityHelper.countRecents(context))));
					menu_.findItem(R.id.menu_cb_groups).setChecked(false);
					menu_.findItem(R.id.menu_cb_people).setChecked(true);
					menu_.findItem(R.id.menu_sort).setVisible(true);
				} else {
					final List<Group> groups = ServiceStub.groupList;
					actionBar.setTitle(context.getString(R.string.groups_count,
							String.valueOf(groups == null ? "0" : groups.size())));
					menu_.findItem(R.id.menu_sort).setVisible(false);
					menu_.findItem(R.id.menu_cb_people).setChecked(false);
					menu_.findItem(R.id.menu_cb_groups).setChecked(true);
				}

			}
		}
	}

	public void setupViews() {
		viewPager = ((ViewPager) activity.findViewById(R.id.viewpager));
		pagerAdapter = new ChatPagerAdapter(activity, this);

		// The adapter is set before the tab layout is bound to the pager.
		viewPager.setAdapter(pagerAdapter);
		// tab
		tabLayout = ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs));
		tabLayout.setTabLayoutResId(R.layout.fragment_main_tab_view);
		tabLayout.setViewPager(viewPager);

		// arcMenu
		arcMenu.setCenterImageResource(R.drawable.widget_icon_find_list);
		// These ids, 0 and 1, match the sub-tab values handled in onTabSelected.
		arcMenu.createItem(R.drawable.widget_icon_find_list, 0, activity.getString(R.string.tab_list));
		arcMenu.createItem(R.drawable.widget_icon_find_waterfall, 1, activity.getString(R.string.tab_waterfall));
		arcMenu.setOnMenuClickListener(this);

		// Built after the items and click listener are added.
		arcMenu.close();

		final ActionBar actionBar = activity.getSupportActionBar();
		final Drawable actionBarIcon = ThemeUtils.getActionBarIcon(activity);
		actionBar.setIcon(actionBarIcon);
		actionBar.setLogo(actionBarIcon);
		actionBar.setTitle(R.string.people_nearby);
	}

	@Override
	public int getCurrentPage() {
		return getCurrentTab();
	}

	@Override
	public int getFindPageValue() {
		return getSubTabIndex(0);
	}

	@Override
	public ChatPagerAdapter getListAdapters() {
		return pagerAdapter;
	}

	/**
	 * Stores a page's sub-tab as the page's fragment reports it, without reloading the page.
	 */
	@Override
	public void updateState(int page, int value, boolean onlySave) {
		pagerAdapter.updateTabPosition(page, value, onlySave);
	}

	@Override
	public void setPageValue(int page, int value, boolean onScrolled) {
		onTabSelected(page, value, onScrolled, null);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// The clicked view's id becomes the sub-tab of the page currently shown, and the view is
		// the reveal origin.
		onTabSelected(getCurrentTab(), id, false, v);
	}
}
