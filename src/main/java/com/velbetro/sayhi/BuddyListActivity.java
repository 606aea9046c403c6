/*
 * Lets the user pick a recent buddy or group as the target for an image or video carried in the
 * launching intent's EXTRA_STREAM. A view model reads recent-chat ids from a content provider and
 * resolves each one to a Buddy or Group. It then appends VIP buddies and groups that are not yet
 * listed and publishes the list once. After that it fetches unresolved buddies from the server and
 * publishes again. The activity observes that LiveData through an observer given the adapter, and
 * a row click starts a send task chosen by the intent's MIME type. Buddy sends pass through
 * checkBuddyAvailable, which reports three flags to an UpdateListener.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;

import app.group.request.GroupInfoRequest;
import app.request.GetUserHistoryRequest;
import app.request.ListRequest;
import app.ui.widget.ChatItemHolder;
import com.renlevik.provider.AimPadContract;
import com.renlevik.provider.RecentPadContract;
import com.velbetro.sayhi.viewhelper.RecentFragment;
import common.utils.AppUtils;
import holders.BuddyViewHolder;
import model.ListEntry;
import state.SelectedBuddyHolder;
import ui.DeviceInfo;
import ui.ViewHelper;
import widget.UpdateListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BuddyListActivity extends SwipeActionBarActivity {
	public static final int		DEFAULT_MODE = 0;

	/**
	 * Dispatches on the MIME prefix. An image URI is resolved to a file path and sent only after
	 * checkBuddyAvailable runs, while a video goes straight to the service executor. Other types
	 * do nothing, and so does an image whose path resolves to null. intentType must be non-null
	 * because startsWith is called on it.
	 */
	public static void sendMediaAttachment(Uri uri, Buddy b, BuddyListActivity activity, String intentType) {
		if (intentType.startsWith("image/")) {
			String filename = common.utils.MediaUtils.resolveImagePath(activity, uri, false, true);
			if (filename != null) {
				activity.checkBuddyAvailable(b, new SendImageToBuddyTask(activity, b, filename, 0));
			}
		} else if (intentType.startsWith("video/")) {
			ServiceStub.executor.execute(new SendVideoToBuddyTask(activity, uri, b, 1));
		}
	}
	
	/**
	 * Holds the LiveData of display objects, each a Buddy or a Group, so the list outlives
	 * configuration changes. Loading starts only when getBuddies is first called.
	 */
	public static final class BuddyListViewModel extends AndroidViewModel {
		private MutableLiveData<List<Object>> buddies;

		public BuddyListViewModel(Application application) {
			super(application);
		}
		/**
		 * Publishes through postValue, so it can run on a worker thread, and it blocks on the
		 * group and history requests.
		 */
		public static void loadBuddies(BuddyListViewModel viewModel) {
			ArrayList<String> ids;
			try {
				// Reads recent rows newest first and uses only their _id column. Any failure,
				// including a null cursor, falls back to an empty id list, so VIP buddies and
				// groups still appear.
				Cursor c = viewModel.getApplication().getContentResolver().query(
						RecentPadContract.CONTENT_URI.buildUpon().build(), 
								RecentFragment.proj, 
								null, 
								null, "created DESC");
				ids = new ArrayList<String>(c.getCount());
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop body
				// never runs.
				c.moveToFirst();
				for (; !c.isAfterLast(); c.moveToNext()) {
					ids.add(String.valueOf(c.getLong(c.getColumnIndex("_id"))));
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				ids = new ArrayList<String>(0);
			}

			ArrayList<ListEntry> entries = new ArrayList<ListEntry>();
			for (String key : ids) {
				// A leading "-" marks a group id. The prefix is stripped for loading but kept in
				// the entry key, so later stages can still tell groups from buddies. For example,
				// key "-42" loads group "42" and is stored as "-42".
				if (key.startsWith("-")) {
					// group
					Group group = IMWrap.getInstance().loadGroup(viewModel.getApplication(), key.substring(1));
					entries.add(new ListEntry(key, group));
				} else {
					// buddy
					Buddy b = IMWrap.loadBuddy(viewModel.getApplication().getContentResolver(), key);
					// An entry whose value is null here counts as unresolved and is requested from
					// the server below.
					entries.add(new ListEntry(key, b));
				}
			}

			// A VIP buddy is appended only when no entry already has its id as key, so a recent
			// chat keeps its place and is not listed twice.
			ArrayList<Buddy> vips = ActivityHelper.getVipBuddies(viewModel.getApplication());
			for (Buddy fb : vips) {
				String vipId = fb.getId();
				boolean match = false;
				for (ListEntry e : entries) {
					if (((String) e.key).equals(vipId)) {
						match = true;
						break;
					}
				}
				if (!match) {
					entries.add(new ListEntry(fb.getId(), fb));
				}
			}
			{
				List<Group> groups;
				// Uses the cached group list when it is present. Otherwise it runs a synchronous
				// GroupInfoRequest and adds its groups only when execute returns 0, so a failed
				// request just leaves groups out.
				if ((groups = Group.cachedGroups) == null) {
					final ListRequest<Group> req = new GroupInfoRequest(ServiceStub.hiNo);
					if (req.execute() == 0) {
						groups = req.getItems();
						addGroups(entries, groups);
					}
				} else {
					addGroups(entries, groups);
				}
			}

			// Before we try to load buddies from server we publish
			// to show some data to user. 
			viewModel.publishBuddies(entries);

			// Splits unresolved keys by the same "-" prefix rule used above.
			ArrayList<String> buddyIds = new ArrayList<String>();
			ArrayList<String> groupIds = new ArrayList<String>();
			for (ListEntry e : entries) {
				if (e.value == null) {
					String key = (String) e.key;
					if (key.startsWith("-")) {
						groupIds.add(key);
					} else {
						buddyIds.add(key);
					}
				}
			}

			// lets load buddies from server
			if (buddyIds.size() > 0) {
				// The HashSet removes duplicate ids before the request is sent.
				final ListRequest<Buddy> req = new GetUserHistoryRequest(new HashSet<String>(buddyIds));
				if (req.execute() == 0) {
					final ArrayList<Buddy> sBuddies = req.getItems();
					// Rebuilds the list in its original order and keeps resolved entries as they
					// are. An unresolved entry that the server did not return is dropped. This
					// second publish happens only when execute returns 0; otherwise the first
					// publish stands.
					final ArrayList<ListEntry> newEnties = new ArrayList<ListEntry>(entries.size());
					for (ListEntry e : entries) {
						if (e.value == null) {
							for (Buddy b : sBuddies) {
								if (b.getId().equals(e.key)) {
									newEnties.add(new ListEntry((String) e.key, b));
									break;
								}
							}
						} else {
							newEnties.add(e);
						}
					}

					viewModel.publishBuddies(newEnties);
				}
			}
		}

		/**
		 * Adds each group under key "-" + id unless that key already exists. For example, a
		 * recent-chat group keyed "-7" keeps its position and cached group 7 is not added again.
		 */
		private static void addGroups(ArrayList<ListEntry> entries, List<Group> groups) {
			for (Group gg : groups) {
				String ggId = "-" + gg.getId();
				boolean match = false;
				for (ListEntry e : entries) {
					if (((String) e.key).equals(ggId)) {
						match = true;
						break;
					}
				}
				if (!match) {
					entries.add(new ListEntry("-" + gg.getId(), gg));
				}
			}
		}

		/**
		 * Keeps only non-null values, skipping the entry keyed "10003" and any hidden buddy.
		 * buddies must already exist, which getBuddies ensures before the load starts. With
		 * postValue, observers may see only the latest of several quick posts.
		 */
		private void publishBuddies(ArrayList<ListEntry> entries) {
			ArrayList<Object> bb = new ArrayList<Object>(entries.size());
			for (ListEntry e : entries) {
				Object o;
				if ((o = e.value) != null && !((String) e.key).equals("10003")
						&& !(o instanceof Buddy && ((Buddy) o).isHidden())) {
					bb.add(o);
				}
			}
			buddies.postValue(bb);
		}

		/**
		 * Creates the LiveData and starts the load only on the first call, so later calls on the
		 * same view model reuse the result without reloading.
		 */
		public final MutableLiveData getBuddies() {
			if (buddies == null) {
				buddies = new MutableLiveData<List<Object>>();
				AppConfig.executor.execute(new LoadBuddiesTask(this, 1));
			}
			return buddies;
		}
	}

	public static void shareToBuddyAndFinish(BuddyListActivity activity, Buddy b) {
		common.utils.ForwardUtils.openChat(activity, b, null);
		activity.finish();

	}

	public static void forwardToBuddyAndFinish(BuddyListActivity activity, Buddy b) {
		common.utils.ForwardUtils.openChat(activity, b, null);
		activity.finish();
	}

	/**
	 * Buddy rows get view type 0 and Group rows type 1. Anything else gets type 2, for which
	 * onCreateViewHolder returns null. Until setItems runs, items is null and the count is 0.
	 */
	public static abstract class BuddyListAdapter extends RecyclerView.Adapter {

		private List<Object> items;
		private final Activity activity;
		private final LayoutInflater inflater;
		/**
		 * Captured once and passed to every buddy bind.
		 */
		private final long createdTime;
		public BuddyListAdapter(Activity activity) {
			this.activity = activity;
			this.inflater = activity.getLayoutInflater();
			this.createdTime = System.currentTimeMillis();
			setHasStableIds(true);
		}
		@Override
		public final int getItemCount() {
			return items == null ? 0 : items.size();
		}

		/**
		 * Ids are positions, so they stay stable only while the list is not reordered. setItems
		 * rebinds every row anyway.
		 */
		@Override
		public final long getItemId(int index) {
			return index;
		}

		@Override
		public final int getItemViewType(int position) {
			return items.get(position) instanceof Buddy ? 0 : (items.get(position) instanceof Group ? 1 : 2);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final BuddyViewHolder vh = (BuddyViewHolder) holder;
			final Object o = items.get(position);
			
			if (o instanceof Buddy) {
				final Buddy val = (Buddy) o;
				// payload holds what onCreateViewHolder built for the row type: a ChatItemHolder
				// for buddies, a Drawable for groups.
				final ChatItemHolder root = (ChatItemHolder) vh.payload;
				com.velbetro.sayhi.chatview.ViewHelper.bindBuddyItem(activity, val, root, createdTime, 1);
				
			} else if (o instanceof Group) {
				final Group g = (Group) o;
				final Drawable drawable = (Drawable) vh.payload;
				com.velbetro.sayhi.chatview.ViewHelper.bindGroupItem(activity, 
						(ViewGroup) vh.itemView, 
						g,
						position, 
						null);
			}

		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

			BuddyViewHolder holder;
			final View v;
			if (viewType == 0) {

				v = this.inflater.inflate(R.layout.sub_select_child_new, viewGroup, false);

				holder = new BuddyViewHolder(v);
				holder.payload = com.velbetro.sayhi.chatview.ViewHelper.createViewHolder(
						activity, (ViewGroup) v, true);
				
			} else if (viewType == 1) {
				v = inflater.inflate(R.layout.group_my_list_item, viewGroup, false);
				DeviceInfo.setupGroupItem(v);
				holder = new BuddyViewHolder(v);
				holder.payload = DeviceInfo.createGroupDrawable(activity);
			} else {
				return null;
			}

			// This setup is shared by both row types. The listener keeps the holder, so the
			// clicked position is read at click time rather than at bind time.
			v.setBackgroundResource(R.drawable.bkg_lv_selected);
			DeviceInfo.applyStyle((ViewGroup) v);
			
			v.setOnClickListener(new SelectBuddyClickListener(2, this, holder));

			return holder;

		}
        /**
         * Reads the stream URI and MIME type from the activity's launching intent. A buddy click
         * starts SendToBuddyTask for any type. A group click starts an image or video task by MIME
         * prefix and ignores other types. A position of -1, as during a pending layout update, is
         * ignored.
         */
        public static void handleItemClick(BuddyListAdapter instance,
                BuddyViewHolder holder) {

			final int pos = holder.getAdapterPosition();
			if (pos < 0) return;
			final Object o = instance.items.get(pos);

			if (o instanceof Buddy) {
				final Buddy b = (Buddy) o;
				final Activity act = instance.activity;
				final Intent i = act.getIntent();

				final Uri uri = (Uri)i.getParcelableExtra(Intent.EXTRA_STREAM);
				final String intentType = i.getType();
				int mode = DEFAULT_MODE;
				AppConfig.executor.execute(new SendToBuddyTask(0, intentType, act, uri, b));
			} else if (o instanceof Group) {
				final Group g = (Group) o;
				final Activity act = instance.activity;
				final Intent i = act.getIntent();
				final Uri uri = (Uri)i.getParcelableExtra(Intent.EXTRA_STREAM);
				final String intentType = i.getType();
				int mode = DEFAULT_MODE;
				if (intentType.startsWith("image/")) {
					AppConfig.executor.execute(new SendGroupImageTask(0, act, uri, g));
				} else if (intentType.startsWith("video/")) {
					AppConfig.executor.execute(new SendGroupVideoTask(1, act, uri, g));
				}
			}
		}
        /**
         * Stores the given list reference and redraws all rows.
         */
        static void setItems(BuddyListAdapter instance, List<Object> items2) {
            instance.items = items2;
            instance.notifyDataSetChanged();
        }
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setLightStatusBar(this, true);

		ViewHelper.setContentLayout(this, R.layout.activity_buddylist);
		findViewById(R.id.toolbar).setBackgroundColor(android.graphics.Color.TRANSPARENT);

		RecyclerView recyclerView = (RecyclerView) findViewById(android.R.id.list);
		ViewHelper.fitSystemWindows(recyclerView);

		RecyclerView.LayoutManager mng = ListLayoutFactory.createLayoutManager(false);
		recyclerView.setLayoutManager(mng);


		final BuddyListAdapter adapter = new BuddyListAdapter(this) {
		};

		recyclerView.setAdapter(adapter);

		final TextView textView = (TextView)findViewById(R.id.tv_empty_list);

		BuddyListViewModel model = new ViewModelProvider(this).get(BuddyListViewModel.class);
		model.getBuddies().observe(this, new BuddyListObserver(textView, adapter));
	}
	/**
	 * Reports {opened, pwSet, update} to the listener. pwSet is true whenever opened is true and
	 * otherwise reflects the password preference. update is true when a pad row has title equal to
	 * the id's hashCode as text and myself below 3.
	 */
	private void checkBuddyAvailable(Buddy b, UpdateListener listener) {
		// open: the buddy is the current chat partner (IMWrap.setCurrentBuddy)
		final boolean opened = ServiceStub.currentBuddy != null && b.getId().equals(ServiceStub.currentBuddy.getId());
		final boolean pwSet = opened || AppPrefs.isPasswordSet(this);
		final String id = b.getId();
		boolean update = false;

		try {
			Cursor c = getContentResolver().query(AimPadContract.CONTENT_URI, 
					new String[]{"_id"}, 
					"title=? and myself<?", new String[]{String.valueOf(id.hashCode()), String.valueOf(3)}, null);
			// A failed query leaves update false rather than stopping the send.
			update = c.getCount() > 0;
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}


		// Only when the buddy is opened, the user type has no VIP type and a password is set does
		// the code store the selected buddy and defer the callback to BuddyStatusTask on the UI
		// thread. In every other case the listener is called at once on the current thread.
		if (opened) {
			IMWrap accountManager = IMWrap.getInstance();
			if (!Buddy.hasVipType(ServiceStub.userType) && AppPrefs.isPasswordSet(this)) {
				SelectedBuddyHolder.selectedBuddy = b;
				runOnUiThread(new BuddyStatusTask(this, listener, opened, pwSet, update));
			} else {
				listener.onUpdate(0, new boolean[] {opened, pwSet, update});
			}
		} else {
			listener.onUpdate(0, new boolean[] {opened, pwSet, update});
		}
	}

	/**
	 * Checks the size, copies the clip into recDir, measures its duration in whole seconds and
	 * then sends through checkBuddyAvailable. A size of zero or less shows a send-failed message,
	 * and a size above 15728460 shows a size error. A security or state exception while reading
	 * the size shows an invalid-input toast.
	 */
	public static void sendVideoClip(BuddyListActivity activity, Uri videoUri, Buddy b) {
		int size;
		try {
			size = common.utils.MediaUtils.getFileSize(activity, videoUri);
			if (size <= 0) {
				AppUtils.showMessage(R.string.msg_status_send_failed, activity);
				return;
			}
			if (size > 15728460) {
				AppUtils.showToast(R.string.error_size_exceed, activity);
				return;
			}
		} catch (SecurityException ex) {
			ex.printStackTrace();
			AppUtils.showToast(R.string.error_invalid, activity);
			return;
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			AppUtils.showToast(R.string.error_invalid, activity);
			return;
		}

		String token = ProtocolParser.buildFileKey(activity);
		// The local name is the part of the token after its first '_' plus "_v". For example,
		// "ab_cd" gives recDir + "cd_v". With no '_', indexOf returns -1 and the whole token is
		// used.
		File localFile = new File(AppConfig.recDir + token.substring(token.indexOf('_') + 1) + "_v");
		try {
			common.utils.MediaUtils.copyToFile(activity, videoUri, localFile);
			MediaPlayer clipMp = MediaPlayer.create(activity, Uri.fromFile(localFile));
			int duration;
			// MediaPlayer.create returns null when it cannot prepare the file, so the fallback
			// reads the duration metadata in milliseconds. Integer division truncates, turning
			// 4999 ms into 4. A missing duration makes parseLong throw, which the generic catch
			// turns into a try-later toast.
			if (clipMp == null) {
				MediaMetadataRetriever m = new MediaMetadataRetriever();
				try {
					m.setDataSource(activity, Uri.fromFile(localFile));
					duration =  (int) (Long.parseLong(m.
							extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
				} finally {
					m.release();
				}
			} else {
				duration = clipMp.getDuration() / 1000;
				clipMp.release();
			}

			activity.checkBuddyAvailable(b, new SendVoiceClipTask(activity, b, duration, token));

		} catch (IOException e) {
			AppUtils.showToast(R.string.error_try_later, activity);
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
			AppUtils.showToast(R.string.error_try_later, activity);
		}
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back through NavigationUtils instead of the default up handling.
		if (item.getItemId() == android.R.id.home) {
			common.utils.NavigationUtils.goBack(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
