/*
 * Shows the pending join requests for one group and lets the user approve, ignore or clear them.
 * The requests live in one serialized list per account in app-private storage. loadApplyHistory
 * reads the whole list, or only one group's entries. saveApplyHistory and the ignore branch of
 * onClick rewrite that list through AtomicFile. The static addApply lets other code record a
 * request; when the given context is this activity, the row is also shown at once. The adapter
 * holds its own in-memory list, seeded in onCreate, so every change is applied to both the file
 * and the adapter.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.AtomicFile;

import app.util.Logger;
import app.ui.widget.BuddyCallback;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupMessage;
import common.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupHandleApplyActivity extends AppCompatActivity implements View.OnClickListener {

	ApplyAdapter adapter;
	IMWrap manager = IMWrap.getInstance();

	final HashMap<String, Group> groupMap = new HashMap<String, Group>();
	final HashMap<String, Buddy> buddyMap = new HashMap<String, Buddy>();

	/**
	 * Returns every stored request when god is null, otherwise only those whose group name equals
	 * god. A missing file, unreadable data or any other exception yields a new empty list, so
	 * callers never see null and treat a failure as no history.
	 */
	private static ArrayList<GroupMessage> loadApplyHistory(Context context, String god) {
		synchronized (context) {
			ObjectInputStream ois = null;
			try {

				// The file name ends with the account number, so each account keeps a separate
				// history.
				final FileInputStream fis = context.openFileInput("reqs" + AppPrefs.getHiNo(context));
				ois = new ObjectInputStream(fis);
				final ArrayList<GroupMessage> lm = (ArrayList<GroupMessage>) ois.readObject();
				fis.close();
				if (god == null) {
					return lm;
				}


				final ArrayList<GroupMessage> clm = new ArrayList<GroupMessage>();

				for (GroupMessage rm : lm) {

					if (rm.getGroupName().equals(god)) {
						clm.add(rm);
					}
				}
				return clm;
			} catch (FileNotFoundException fe) {

				Log.e("GroupHandleApplyActivity", "File not found!!!!!!");
			} catch (Exception e) {
				Logger.e("GroupHandleApplyActivity", "ERROR in _retrieveApplyHistory!!", e);
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e2) {
					}
				}
			}
			return new ArrayList<GroupMessage>();
		}
	}

	/**
	 * Read-modify-write of the whole list, locked on the context so callers using the same Context
	 * object cannot interleave. The request is taken out if already present and reinserted at
	 * index 0, so the list stays newest first with no duplicates.
	 */
	private static void saveApplyHistory(Context context, GroupMessage rm) {
		synchronized (context) {
			final List<GroupMessage> lm = loadApplyHistory(context, null);
			// indexOf compares with GroupMessage.equals, so which entries count as the same
			// request depends on that method.
			final int pos = lm.indexOf(rm);
			if (pos != -1) {
				lm.remove(pos);
			}
			lm.add(0, rm);
			ObjectOutputStream oos = null;
			FileOutputStream fos = null;
			try {
				// once the history grows past 50 entries only the 30 newest are kept
				if (lm.size() > 50) {
					// For example, 51 entries become a list of indices 0 to 29 and the 21 oldest
					// are dropped.
					final List<GroupMessage> lm2 = new ArrayList<GroupMessage>();

					for (int i = 0; i < 30; ++i) {
						lm2.add(lm.get(i));
					}

					final File file = context.getFileStreamPath("reqs" + AppPrefs.getHiNo(context));
					if (!file.exists()) {
						file.createNewFile();
					}
					// The new list is written through AtomicFile and committed by finishWrite once
					// the stream has been written.
					final AtomicFile af = new AtomicFile(file);
					fos = af.startWrite();

					oos = new ObjectOutputStream(fos);
					oos.writeObject(lm2);
					fos.close();
					af.finishWrite(fos);
				} else {

					final File file = context.getFileStreamPath("reqs" + AppPrefs.getHiNo(context));
					if (!file.exists()) {
						file.createNewFile();
					}
					final AtomicFile af = new AtomicFile(file);
					fos = af.startWrite();

					oos = new ObjectOutputStream(fos);
					oos.writeObject(lm);
					fos.close();
					af.finishWrite(fos);
				}
			} catch (Exception e) {
				Logger.e("GroupHandleApplyActivity", "ERROR here!", e);
			} finally {

				if (oos != null) {
					try {
						oos.flush();
						oos.close();
					} catch (Exception e2) {
					}
				}

			}

		}
	}

	/**
	 * Builds the request, persists it, then moves it to the top of the visible list on the UI
	 * thread. The UI step runs only when the context is this activity. Exceptions there are
	 * swallowed, for example when the adapter is not yet set.
	 */
	public static void addApply(Context context, Group group, Buddy buddy, String reason, long timestamp, int buddyGender) {
		final GroupMessage gm = new GroupMessage(group, buddy, reason, timestamp, buddyGender);
		saveApplyHistory(context, gm);
		if (context instanceof GroupHandleApplyActivity) {
			((GroupHandleApplyActivity) context).runOnUiThread(new Runnable() {
				public void run() {
					try {
						((GroupHandleApplyActivity) context).adapter.moveToTop(gm);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Handles three buttons: bt_delete deletes the file and closes the screen; tmpt4 approves the
	 * request in that row; any other view ignores it.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.bt_delete) {
			getFileStreamPath("reqs" + AppPrefs.getHiNo(this)).delete();
			adapter.items.clear();
			adapter.notifyDataSetChanged();
			finish();
			return;
		}

		// Row buttons carry their list position as a tag, set in getView. bt_delete has no such
		// tag, which is why it is handled first.
		final int pos = (Integer) v.getTag();

		final GroupMessage gm = adapter.getRequestAt(pos);
		if (v.getId() == R.id.tmpt4) {

			// On result 0 the request is marked handled, saved, and its row redrawn on the UI
			// thread, since the callback may run elsewhere. Any other result shows the returned
			// message.
			IMWrap.getInstance().fetchBuddiesByHiList(gm.getGroupName(), gm.getBuddyFashion(), new ITaskCallback.Stub() {

				public void notifyTask(final int result, String msg) {
					try {
						if (result == 0) {
							// getView treats 1 as handled: the approve button is disabled with the
							// handled text and ignore is hidden.
							gm.setUnread(1);
							saveApplyHistory(GroupHandleApplyActivity.this, gm);
							GroupHandleApplyActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									try {
										adapter.updateRequest(gm);
									} catch (Exception e) {
									}
								}
							});
						} else {
							AppUtils.showShortMessage(GroupHandleApplyActivity.this, msg);
						}
					} catch (Exception e) {
					}
				}
			});
		} else {
			// The activity is the lock, the same monitor the static helpers use when they are
			// given this activity as context.
			synchronized (this) {

				List<GroupMessage> lm = loadApplyHistory(this, null);

				final int pos2 = lm.indexOf(gm);
				if (pos2 != -1) {
					lm.remove(pos2);
				}
				// This path caps differently from saveApplyHistory: a list of 60 after removal is
				// cut to its first 50.
				if (lm.size() > 50) {
					final List<GroupMessage> lm2 = new ArrayList<GroupMessage>();

					for (int i = 0; i < 50; ++i) {
						lm2.add(lm.get(i));
					}
					lm = lm2;
				}

				ObjectOutputStream oos = null;
				try {
					final File file = getFileStreamPath("reqs" + AppPrefs.getHiNo(this));
					if (!file.exists()) {
						file.createNewFile();
					}
					final AtomicFile af = new AtomicFile(file);
					FileOutputStream fos = af.startWrite();
					oos = new ObjectOutputStream(fos);
					oos.writeObject(lm);
					fos.close();
					af.finishWrite(fos);
				} catch (Exception e) {
					Logger.e("GroupHandleApplyActivity", "ERROR here!", e);
				} finally {

					if (oos != null) {
						try {
							oos.flush();
							oos.close();
						} catch (Exception e2) {
						}
					}

				}
			}

			// The adapter list is separate from the file's list, so the request is removed from
			// both; the screen closes once no rows remain.
			adapter.removeRequest(gm);
			try {
				if (adapter.getCount() == 0) {
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	private ListView listView;

	@Override
	public void onCreate(Bundle bun) {
		super.onCreate(bun);
		final Intent intent = this.getIntent();

		final String gname = intent.getStringExtra("chrl.dt");
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(gname.hashCode() >> 1);
		intent.removeExtra("chrl.dt");
		final List<GroupMessage> aryLst = loadApplyHistory(this, gname);
		setContentView(R.layout.zgroup_handler_apply);

		listView = findViewById(android.R.id.list);
		ThemeUtils.applySelectorTint(listView);
		listView.setAdapter(adapter = new ApplyAdapter(this, aryLst));
		listView.setOnItemClickListener(new GroupHandleItemClickListener(this));

		if (aryLst.size() == 0) {
			AppUtils.showToast(this, R.string.error_no_user_found);
			this.finish();
		}
		final View btnClearAll = findViewById(R.id.bt_delete);
		btnClearAll.setOnClickListener(this);

		manager.bindRouletteService(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			manager.unbindFromService(this, false);
		} catch (Exception e) {
			Logger.e("GroupHandleApplyActivity", e);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.hasExtra("chrl.dt")) {
			final String gname = intent.getStringExtra("chrl.dt");// gid
			final String hino = intent.getStringExtra("chrl.dt2");// fromHino
			final String msg = intent.getStringExtra("chrl.dt3");
			final long timestamp = intent.getLongExtra("chrl.dt4", 0);

			final Group group = Group.ofId(gname);
			final Buddy b = new Buddy(hino, "", 0);
			final GroupMessage gm = new GroupMessage(group, b, msg, timestamp, 0);

			adapter.moveToTop(gm);
			new Thread(new GroupApplyTask(this, hino, msg, timestamp, gname)).start();

			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(gname.hashCode() >> 1);
		}
	}

	/**
	 * Adapter over the mutable list it is given; list indices double as row positions and as the
	 * tags on the row buttons.
	 */
	class ApplyAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final List<GroupMessage> items;
		private final AppCompatActivity activity;

		public ApplyAdapter(AppCompatActivity act, List<GroupMessage> items) {
			this.activity = act;
			this.inflater = act.getLayoutInflater();
			this.items = items;
		}

		public void moveToTop(GroupMessage rm) {

			// Same move-to-front rule as saveApplyHistory, so screen order matches the file's
			// newest-first order.
			final int pos = this.items.indexOf(rm);
			if (pos != -1) {
				this.items.remove(pos);
			}
			this.items.add(0, rm);
			this.notifyDataSetChanged();
		}

		public GroupMessage getRequestAt(int pos) {
			return this.items.get(pos);
		}

		public void updateRequest(GroupMessage r) {

			final int i = this.items.indexOf(r);
			if (i != -1) {
				this.items.set(i, r);
			}
			this.notifyDataSetChanged();
		}

		public void removeRequest(GroupMessage r) {
			final int i = this.items.indexOf(r);
			if (i != -1) {
				this.items.remove(i);
				this.notifyDataSetChanged();
			}
		}

		public int getCount() {
			return this.items.size();
		}

		public Object getItem(int pos) {
			return this.items.get(pos);
		}

		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View cacheView, ViewGroup parent) {

			final Activity act = this.activity;
			View returnedView;
			ViewGroup itemView;
			final TextView veName;
			final TextView veDate;
			final TextView btnAccept;
			final TextView btnIgnore;
			if (cacheView == null) {
				returnedView = this.inflater.inflate(R.layout.zgroup_request_item, parent, false);

				itemView = (ViewGroup) returnedView;

				btnAccept = (TextView) itemView.getChildAt(2);
				btnIgnore = (TextView) itemView.getChildAt(3);
				btnAccept.setOnClickListener(GroupHandleApplyActivity.this);
				btnIgnore.setOnClickListener(GroupHandleApplyActivity.this);

				final ViewGroup celTv = (ViewGroup) itemView.getChildAt(0);
				veName = (TextView) celTv.getChildAt(0);
				veDate = (TextView) celTv.getChildAt(1);

				ThemeUtils.applyPanelTheme(celTv, veName, veDate, btnAccept, btnIgnore);

			} else {
				returnedView = cacheView;
				itemView = (ViewGroup) returnedView;
				btnAccept = (TextView) itemView.getChildAt(2);
				btnIgnore = (TextView) itemView.getChildAt(3);

				final ViewGroup celTv = (ViewGroup) itemView.getChildAt(0);
				veName = (TextView) celTv.getChildAt(0);
				veDate = (TextView) celTv.getChildAt(1);

			}

			final ImageView veIcon = (ImageView) itemView.getChildAt(1);

			final TextView groupCategory = (TextView) itemView.getChildAt(4);
			final TextView buddyFashion = (TextView) itemView.getChildAt(5);

			final TextView reason = (TextView) itemView.getChildAt(6);
			final GroupMessage r = this.items.get(pos);
			veName.setText(r.getGroupCategory());
			// The second argument is the reference time for the relative label, and 60000 ms sets
			// minute resolution.
			veDate.setText(DateUtils.getRelativeTimeSpanString(r.getTimestamp(), manager.getServerTimeOffset(), 60000).toString());

			// The avatar may load later; taskCallback redraws the list when it succeeds.
			Buddy.loadAvatar(act, manager, veIcon, r.getBuddyMarital(), r.getBuddy() == null ? 0 : r.getBuddy().getGender(), this.taskCallback);

			if (r.getUnread() == 1) {
				btnAccept.setText(getString(R.string.group_join_handled));
				btnIgnore.setVisibility(View.GONE);
				btnAccept.setEnabled(false);
			} else {
				btnAccept.setEnabled(true);
				btnAccept.setText(getString(R.string.group_join_approve));
				btnIgnore.setVisibility(View.VISIBLE);
			}

			// A buddy found by getBuddyByHiNo replaces the copy stored with the request, so the
			// label reflects the newest known details.
			Buddy buddy = r.getBuddy();
			if (buddy != null) {
				final Buddy bTmp = IMWrap.getInstance().getBuddyByHiNo(this.activity, buddy.getId());
				if (bTmp != null) {
					buddy = bTmp;
				}

				buddyFashion.setVisibility(View.VISIBLE);

				final String lastSeen;
				if (buddy.getLastSeen() > 0) {
					lastSeen = buddy.getLastSeenLabel(act, System.currentTimeMillis()).toString();
				} else {
					lastSeen = getText(R.string.last_seen_recently).toString();
				}

				final Drawable icon;
				// Gender 0 picks the male drawables; any other value picks the female ones.
				if (buddy.getGender() == 0) {

					buddyFashion.setBackgroundDrawable(ThemeUtils.getThemedDrawable(act, R.drawable.profile_gender_corner_male));
					icon = ThemeUtils.getThemedDrawable(act, R.drawable.profile_gender_male);
				} else {
					buddyFashion.setBackgroundDrawable(ThemeUtils.getThemedDrawable(act, R.drawable.profile_gender_corner_female));
					icon = ThemeUtils.getThemedDrawable(act, R.drawable.profile_gender_female);
				}
				buddyFashion.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
				buddyFashion.setText(lastSeen);
			} else {
				buddyFashion.setVisibility(View.GONE);
			}
			groupCategory.setText(r.getBuddyHairColor());
			reason.setText(act.getString(R.string.group_apply_with_reason, r.getMessage()));
			btnAccept.setTag(pos);
			btnIgnore.setTag(pos);

			// A placeholder buddy, such as the one built in onNewIntent, triggers a fetch;
			// buddyListener then redraws the list so this method runs again with the stored data.
			if (buddy != null) {
				if (buddy.isPlaceholder()) {
					IMWrap.getInstance().fetchAndStoreBuddy(GroupHandleApplyActivity.this, buddy.getId(), this.buddyListener);
				}
			}
			return returnedView;
		}

		/**
		 * Both callbacks may arrive off the UI thread, so the redraw is posted to it and only a
		 * zero result triggers it.
		 */
		private ITaskCallback.Stub taskCallback = new ITaskCallback.Stub() {
			public void notifyTask(int result, String msg) {
				if (result == 0) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								ApplyAdapter.this.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
					});
				}
			}
		};

		private BuddyCallback buddyListener = new BuddyCallback() {

			public void onBuddy(int result, Buddy buddy) {

				if (result == 0) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								ApplyAdapter.this.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
					});
				}
			}

		};
	};

}
