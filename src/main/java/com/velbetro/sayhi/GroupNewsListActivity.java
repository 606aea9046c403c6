/*
 * Shows a scrolling list of the news items of one group, which arrives as a parcelable under
 * "chrl.dt" in the launching intent. Creating the activity starts fetchGroupAsync. Its
 * loadCallback turns the returned strings into GroupNews rows and attaches the adapter on the UI
 * thread. Tapping a row opens GroupNewsViewActivity, and its result either replaces, removes or
 * reloads rows. The two menu entries open a new announcement or a new activity only for users who
 * pass the hasHandle or isAdmin check. Each row looks up the poster as a Buddy and refreshes the
 * list once a missing buddy has been fetched.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.widget.BuddyCallback;
import app.ui.widget.ObjectCallback;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupNews;

import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.ArrayList;
import java.util.List;

public class GroupNewsListActivity extends SwipeActionBarActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A request of 1237 with RESULT_OK marks this screen's result as OK and reloads the whole
		// list; 1239 is the result of the detail screen started from a row click.
		if (requestCode == 1237) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				IMWrap.getInstance().fetchGroupAsync(this, group.getGroupId(), this.loadCallback);
			}
		} else if (requestCode == 1239) {
			if (resultCode == RESULT_OK) {
				// An OK result that carries a GroupNews replaces the matching row in place.
				// Without that extra, the list is fetched again and the caller is told something
				// changed.
				if (null != data && data.hasExtra("chrl.dt")) {
					GroupNews tagNS = data.getParcelableExtra("chrl.dt");
					this.adapter.updateNews(tagNS);
				} else {
					IMWrap.getInstance().fetchGroupAsync(this, group.getGroupId(), this.loadCallback);
					setResult(RESULT_OK);
				}
			} else if (resultCode == 1) {
				if (null != data && data.hasExtra("chrl.dt")) {
					GroupNews tagNS = data.getParcelableExtra("chrl.dt");
					if(GroupNewsAdapter.removeItem(this.adapter, tagNS)) {
						setResult(RESULT_OK);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The group extra must be present, since every later group.getGroupId() call would throw a
		// NullPointerException on a missing extra.
		group = getIntent().getParcelableExtra("chrl.dt");
		groupService = IMWrap.getInstance();
		ThemeUtils.inflateThemedLayout(this, R.layout.group_news_list);
		listView = findViewById(android.R.id.list);
		ThemeUtils.applySelectorTint(listView);
		
		// The adapter exists only after loadCallback has run, so the click listener and
		// onActivityResult depend on that callback having already delivered code 0.
		IMWrap.getInstance().fetchGroupAsync(this, group.getGroupId(), this.loadCallback);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// Position i indexes the adapter's list directly. Its result comes back as request
				// 1239.
				GroupNews news = GroupNewsListActivity.this.adapter.getNews(i);
				String path = ActivityHelper.cachedPath;
				Intent intent = new Intent(GroupNewsListActivity.this, GroupNewsViewActivity.class);
				intent.putExtra("chrl.dt", (Parcelable) group);
				intent.putExtra("chrl.dt2", news);
				startActivityForResult(intent, 1239);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.popup_group_news_new, menu);
		ThemeUtils.tintMenuIcons(menu);
		this.menu = menu;
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final String mid = IMWrap.getInstance().getMyHiNo();
		final Group tag = group;
		final int menuId = item.getItemId();
		if (menuId == android.R.id.home) {
			Navigator.finishWithTransition(this, false);
			return true;
		} else if (menuId == R.id.menu_group_new_announcement) {
			for (String admin : tag.getAdmins()) {

			}
			for (String member : tag.getMembers()) {

			}
			// Both menu branches apply the same permission test and differ only in the final flag
			// passed to openGroupNews: false here and true for the activity entry.
			if (tag.hasHandle(mid) || tag.isAdmin(mid)) {
				ActivityHelper.openGroupNews(GroupNewsListActivity.this, tag, null, false);
			} else {
				AppUtils.showToast(GroupNewsListActivity.this, R.string.error_group_not_administrator);
			}
			return true;
		} else if (menuId == R.id.menu_group_new_activity) {
			// The double negation is equivalent to hasHandle(mid) || isAdmin(mid).
			if (!(!tag.hasHandle(mid) && !tag.isAdmin(mid))) {
				ActivityHelper.openGroupNews(GroupNewsListActivity.this, tag, null, true);
			} else {
				AppUtils.showToast(GroupNewsListActivity.this, R.string.error_group_not_administrator);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private Menu menu;
	private ListView listView;
	private Group group;
	private IMWrap groupService;
	GroupNewsAdapter adapter;
	/**
	 * Only code 0 is handled, with o expected to be a List<String>. The adapter is built on the
	 * calling thread, while setting it on the ListView is posted to the UI thread.
	 */
	private final ObjectCallback loadCallback = new ObjectCallback() {
		@Override
		public void onItem(int i, Object o) {
			switch(i) {
			case 0:
				final List<String> list = (List<String>) o;
				adapter = new GroupNewsAdapter(GroupNewsListActivity.this, list);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							listView.setAdapter(adapter);
							// The empty view is hidden only when at least one item was parsed.
							if(adapter.getCount()>0) {
								findViewById(android.R.id.empty).setVisibility(View.GONE);
							}
						}catch(Exception ignored) {}
					}
				});
			}
		}
	};

	/**
	 * Holds a row's child views so that a recycled row skips the child lookups.
	 */
	static class NewsViewHolder {
		ImageView avatarView;
		TextView nameText, genderText, contentText, statusText;
		View iconView;
	}

	class GroupNewsAdapter extends BaseAdapter {
		private final AppCompatActivity context;
		private final ArrayList<GroupNews> items;
		private final LayoutInflater inflater;

		public GroupNewsAdapter(AppCompatActivity ctx, List<String> items) {
			this.items = new ArrayList<>();
			this.context = ctx;
			inflater = ctx.getLayoutInflater();
			// Each string builds one GroupNews. A constructor that throws stops the loop, keeping
			// only the items parsed before it.
			try {
				for(String s : items) {
					this.items.add(new GroupNews(s));
				}
			}catch(Exception ignored) {
			}
		}
		// Returns true when the removed item was the first one in the list.
		static boolean removeItem(GroupNewsAdapter adapter, GroupNews news) {
			// indexOf matches through GroupNews.equals, so the item returned by the detail screen
			// need only be equal, not the same instance.
			int pos = adapter.items.indexOf(news);
			if(pos!=-1) {
				adapter.items.remove(pos);
				adapter.notifyDataSetChanged();
			}
			return pos == 0;
		}
		public GroupNews getNews(int i) {
			return this.items.get(i);
		}

		/**
		 * Swaps in the newer copy at the same position. An item not found in the list is ignored.
		 */
		public void updateNews(GroupNews obj) {
			int pos = this.items.indexOf(obj);
			if(pos!=-1) {
				this.items.set(pos, obj);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			NewsViewHolder holder;
			if (convertView == null) {
				// Children are read by index, so the group_sub_news root must keep the avatar,
				// name, gender, content, status and icon views as its first six children, in that
				// order.
				convertView = inflater.inflate(R.layout.group_sub_news,
						parent, false);
				ViewGroup cont = (ViewGroup) convertView;
				holder = new NewsViewHolder();
				holder.avatarView = (ImageView) cont.getChildAt(0);
				holder.nameText = (TextView) cont.getChildAt(1);
				holder.genderText = (TextView) cont.getChildAt(2);
				holder.contentText = (TextView) cont.getChildAt(3);
				holder.statusText = (TextView) cont.getChildAt(4);
				holder.iconView = cont.getChildAt(5);
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}
			final NewsViewHolder h = holder;
			// Tagging the avatar with the position lets the buddy callback check whether this view
			// still shows the same row when the fetch finishes.
			h.avatarView.setTag(position);
			GroupNews n = this.items.get(position);
			
			final String hino = n.description();
			
			Buddy b = groupService.getBuddyByHiNo(context, hino);
			// With no known buddy, the row is returned without binding its fields and a fetch is
			// started. A non-null buddy for a row whose tag still equals this position triggers
			// notifyDataSetChanged on the UI thread, so getView runs again.
			if(null == b) {
				final String key = hino;
				BuddyCallback callback = new BuddyCallback() {
					@Override
					public void onBuddy(int _id, Buddy buddy) {
						if(buddy!=null) {
							Integer ig = (Integer) h.avatarView.getTag();
							if (ig.equals(position)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											notifyDataSetChanged();
										}catch(Exception ignored) {}
									}
								});
							}
						}
					}
				};
				groupService.fetchAndStoreBuddy(GroupNewsListActivity.this, key , callback);
				return convertView;
			}
			
			
			final GroupNewsListActivity activity = GroupNewsListActivity.this;
			final IMWrap im = groupService;
			final Buddy u = b;
			// When showAvatarOrDefault returns false, the icon is fetched separately with a
			// NewsListCallback.
			if(!u.showAvatarOrDefault(activity, holder.avatarView)){
				im.fetchUserIcon(activity, u.getAvatar(), new NewsListCallback(activity));
			}
			holder.nameText.setText(u.getShortName(activity));
			holder.contentText.setText(n.getDescription());
			// Gender 1 selects the female badge; every other value, including 0, gets the male
			// badge.
			if (u.getGender() == 1) {
				holder.genderText
						.setBackgroundDrawable(ThemeUtils.getThemedDrawable(activity, R.drawable.profile_gender_corner_female));
				holder.genderText.setCompoundDrawablesWithIntrinsicBounds(
						ThemeUtils.getThemedDrawable(activity, R.drawable.profile_gender_female), null,
						null, null);
			} else {
				holder.genderText
						.setBackgroundDrawable(ThemeUtils.getThemedDrawable(activity, R.drawable.profile_gender_corner_male));
				holder.genderText.setCompoundDrawablesWithIntrinsicBounds(
						ThemeUtils.getThemedDrawable(activity, R.drawable.profile_gender_male), null, null,
						null);
			}

			// The gender badge's text is the buddy's last-seen label, computed against the current
			// time.
			String s = String.valueOf(u.getLastSeenLabel(activity, System.currentTimeMillis()));
			holder.genderText.setText(s);
			// Active items show the activity icon and two lines, e.g. three members gives
			// group_joined_count filled with "3", then the formatted timestamp. Other items show
			// the announcement icon and only the timestamp.
			if(n.isStatusActive()) {
				holder.iconView.setBackgroundDrawable(ThemeUtils.getDrawableOrNull(activity, R.drawable.group_activity));
				s = activity.getString(R.string.group_joined_count, String.valueOf(n.getMembers().size()))+'\n'+ AppUtils.formatDateTime(activity, n.getTimestamp());
				holder.statusText.setText(s);
			}else {
				holder.iconView.setBackgroundDrawable(ThemeUtils.getDrawableOrNull( activity, R.drawable.group_announcement));
				s = AppUtils.formatDateTime(activity, n.getTimestamp());
				holder.statusText.setText(s);
			}
			
			return convertView;
		}

	}
}
