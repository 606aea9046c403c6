/*
 * Shows one buddy's locally stored chat messages 100 rows at a time, and switches voice playback
 * to the earpiece when the phone is held near the ear. onCreate resets the static pageOffset,
 * reads the buddy from the intent and adds HistoryFragment once. The fragment's onCreateView
 * builds the layout through createView, then onActivityCreated builds the adapter through
 * initAdapter and starts loader 0. Each finished load swaps the cursor into the adapter and
 * refreshes the page label, while onClick moves pageOffset and restarts that same loader. onResume
 * and onPause register and unregister the proximity listener, which toggles
 * VoiceManager.useEarpiece and a screen-off wake lock.
 */
package com.velbetro.sayhi;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChatCursorAdapter;
import app.util.Logger;
import app.dialog.FeverDialog;
import app.dialog.MessageDetailsDialog;
import app.dialog.MessageOptionsDialog;
import app.ui.widget.ServiceAccess;
import com.melrabex.chatroulette.media.SoundPlayer;
import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.provider.AimPadContract;
import common.utils.Navigator;

/**
 * Shows local chat history of buddy
 *
 */
public class HistoryActivity extends SwipeActionBarActivity implements
		View.OnClickListener, ServiceAccess, SensorEventListener {

	/**
	 * Read from the "chrl.dt" intent extra; its id picks the history rows and it is passed to the
	 * adapter, IMWrap and the options dialog.
	 */
	Buddy buddy;
    /**
     * Numeric history key used only when the buddy id is empty; it stays 0 when the "chrl.dt3"
     * extra is absent.
     */
    int dataId;
	private ChatCursorAdapter adapter;
	/**
	 * Row offset of the shown page, always moved in steps of 100. Being static, it is shared by
	 * every instance, which is why onCreate sets it back to 0.
	 */
	private static int pageOffset=0;
	/**
	 * A value of 0 is treated as "not known yet": the label shows "..." and the next-page button
	 * is not bounded.
	 */
	int pageCount=0;
	private TextView pageLabel;
	private IMWrap buddyManager;
	private SoundPlayer mediaHelper = null;
	private VoiceManager audioPlayer;
	private SensorManager sensorManager;
	private RecyclerView recyclerView;
	private HistoryFragment fg;
	private PowerManager.WakeLock wake;

	/**
	 * Turns the row offset into a 1-based page number, e.g. offset 200 with pageCount 5 gives
	 * "3/5", and with pageCount 0 gives "3/...".
	 */
	static void updatePageLabel(HistoryActivity activity) {

		activity.pageLabel.setText(String.valueOf((pageOffset/100)+1) + '/' +
				(activity.pageCount == 0 ? "..." : activity.pageCount));

	}

	/**
	 * Created lazily on first request and released in onDestroy only if it was ever created.
	 */
	@Override
	public SoundPlayer getMediaService() {
		if (mediaHelper == null) {
			mediaHelper = new SoundPlayer(HistoryActivity.this);
		}
		return mediaHelper;
	}
	
	/**
	 * Needs the recyclerView that createView stores, so it must run after the fragment's view
	 * exists; it also registers the buddy with IMWrap as current and puts the account name in the
	 * title.
	 */
	static void initAdapter(HistoryActivity activity, Buddy buddy) {
		final ChatCursorAdapter adapter = new ChatCursorAdapter(activity, buddy, activity.recyclerView);
		activity.adapter = adapter;
		activity.recyclerView.setAdapter(adapter);
		activity.buddyManager.setCurrentBuddy(activity, buddy);
		activity.getSupportActionBar().setTitle(buddy.getAccountName());
	}

	/**
	 * Wires the four paging controls to this activity's onClick, keeps the page label and list for
	 * later use and starts HistoryCountTask on its own thread, so page counting runs off the main
	 * thread.
	 */
	static View createView(HistoryActivity activity) {
		View v = ThemeUtils.inflateThemedLayout(activity, R.layout.chat_history, false);

		v.findViewById(android.R.id.custom).setOnClickListener(activity);
		v.findViewById(android.R.id.message).setOnClickListener(activity);
		activity.pageLabel = (TextView) v.findViewById(android.R.id.secondaryProgress);
		new Thread(new HistoryCountTask(activity)).start();

		v.findViewById(android.R.id.candidatesArea).setOnClickListener(activity);
		v.findViewById(android.R.id.selectAll).setOnClickListener(activity);

		final RecyclerView recyclerView = activity.recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
		final LinearLayoutManager llm = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		// Stacking from the end anchors each page's rows to the bottom, so the view opens on the
		// last message of the page.
		llm.setStackFromEnd(true);
		recyclerView.setLayoutManager(llm);

		return v;
	}
	
	/**
	 * Hosts the cursor loader for the page. Its activity field is set only in onActivityCreated,
	 * and the loader callbacks depend on it.
	 */
	public static class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
		private HistoryActivity activity;

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// The label is refreshed on every load because pageOffset may have changed since the
			// last one.
			activity.adapter.swapCursor(cursor);
			updatePageLabel(activity);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int idx, Bundle args) {

			// Paging rides on the sort-order argument: for example, pageOffset 300 gives "_id ASC
			// limit 100 offset 300", which returns rows 301 to 400 in _id order.
			final Buddy buddy = activity.buddy;

			// history is stored under the hash of the buddy id, or under the numeric id when there is none
			return new CursorLoader(getActivity(),
					AimPadContract.CONTENT_URI, ChatActivity.historyProjection,
					buddy.getId().length() > 0 ? "title=" + buddy.getId().hashCode()
							: "title=" + activity.dataId, null,
					"_id ASC limit 100 offset " + pageOffset);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's cursor when the loader is reset, so the adapter no longer reads
			// from it.
			activity.adapter.swapCursor(null);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The adapter is built before initLoader, so onLoadFinished always finds
			// activity.adapter set.
			final HistoryActivity activity = (HistoryActivity) getActivity();
			this.activity = activity;
			initAdapter(activity, activity.buddy);

			// Loader id 0 is the same id that onClick restarts when the page changes.
			LoaderManager.getInstance(this).initLoader(0, null, this);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// createView fills recyclerView and pageLabel here, before onActivityCreated uses
			// them.
			return createView((HistoryActivity) getActivity());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	// Any failure while unregistering is swallowed, so the wake-lock release below still runs.
	try {
		sensorManager.unregisterListener(this);
	} catch (Exception ignore) {
	}
	// with the listener gone nothing else would release a lock taken near the ear
	if (wake != null && wake.isHeld())
		wake.release();
}

	
	@Override
	protected void onResume() {
		super.onResume();
	// Registration errors are ignored. If this fails, the earpiece switch and screen-off lock are
	// never triggered.
	try {
		Sensor proximity = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(this, proximity,
				SensorManager.SENSOR_DELAY_NORMAL);
	} catch (Exception ignore) {
	}
}

	
	
	/**
	 * A reading of exactly 0 is taken as "near"; any other value counts as "far".
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		try {
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				if (event.values[0] == 0) {
					// near the ear: play voice through the earpiece and turn the screen off
					VoiceManager.useEarpiece = true;

					// The earpiece flag changes in every case, but playback is restarted and the
					// screen-off lock taken only while a voice message is playing. The lock is
					// created once and reused.
					if (audioPlayer != null) {
						if (audioPlayer.isPlaying()) {
							audioPlayer.restartPlaying();
							PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
							if (wake == null)
								wake = pm
									.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
											"HistoryActivity");

							if (!wake.isHeld())
								wake.acquire();
						}
					}

				} else {
					// Moving away clears the earpiece flag, restarts any playing message and
					// releases a held lock, whether or not audio is playing.
					VoiceManager.useEarpiece = false;
					if (audioPlayer != null) {
						if (audioPlayer.isPlaying()) {
							audioPlayer.restartPlaying();
						}
					}

					if (wake != null && wake.isHeld())
						wake.release();

				}
			}
		} catch (Exception e) {
			// Exceptions are logged rather than thrown, so a bad event cannot break the sensor
			// callback.
			Logger.logException("HistoryActivity", e);
		}
	}

	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	
	@Override

	public ChatCursorAdapter getFileService() {
		return adapter;
	}

	/**
	 * Created lazily with callbacks that do nothing, so its recording volume and completion events
	 * are ignored here.
	 */
	@Override
	public VoiceManager getContactService() {
		if (audioPlayer == null) {
			audioPlayer = new VoiceManager(
					new VoiceManager.RecordCallback() {

						@Override
						public void onVolume(int arg0) {
						}

						@Override
						public void onRecordComplete(int arg0, byte[] arg1) {
						}

					});
		}
		return audioPlayer;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, null);
	}

	/**
	 * Builds one dialog per known id and returns null for any other id. Case 1204 records the
	 * buddy id with ActivityHelper before building the report dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case 1194:
			return new MessageDetailsDialog(this);
		case 1204:
			ActivityHelper.setCurrentBuddyId(buddy.getId());
			return ActivityHelper.showReportDialog(this);
		case 1195:
			return new FeverDialog(this);
		case 1189:
			return new MessageOptionsDialog(this, this.buddy);
		}
		return null;
	}
	
	
	/**
	 * The fragment is added only when the content container is empty. After a recreation the
	 * restored fragment is reused instead, which avoids stacking a second one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageOffset = 0;
		buddyManager = IMWrap.getInstance();
		final Intent intent = getIntent();
		buddy = intent.getParcelableExtra("chrl.dt");
		if (intent.hasExtra("chrl.dt3")) {
			dataId = intent.getIntExtra("chrl.dt3", 0);
		}
		
		final FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			fg = new HistoryFragment();
			final FragmentTransaction t = fm.beginTransaction();
			t.add(android.R.id.content, fg);
			t.commit();
		} else {
			fg = (HistoryFragment) fm.findFragmentById(android.R.id.content);
		}

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled here; every other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			Navigator.finishWithTransition(HistoryActivity.this, false);
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Releases the sound pool only if getMediaService ever created one.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mediaHelper != null) {
			mediaHelper.releaseSoundPool();
		}
	}

	/**
	 * Worked examples with pageCount 3: next moves the offset 0 to 100 to 200, then returns
	 * without reloading at 200, because 200 is not below (3-1)*100. Previous returns without
	 * reloading at 0. Last jumps to 200, or to 0 while pageCount is 0. First always resets to 0.
	 * Unknown ids still fall through and reload.
	 */
	@Override
	public void onClick(final View v) {

		// pages hold 100 messages each
		switch (v.getId()) {
		case android.R.id.candidatesArea :
			pageOffset =0;
			break;
		case android.R.id.message :
			if (pageCount == 0) {
				pageOffset += 100;
			} else if (pageOffset < (pageCount - 1) * 100) {	
				pageOffset += 100;
			} else {
				return;
			}
			break;
		case android.R.id.custom :
			if (pageOffset > 0) {
				pageOffset -= 100;
			} else {
				return;
			}
			break;
		case android.R.id.selectAll :
			pageOffset = Math.max(pageCount-1,0) * 100;
			break;
		default :
			break;
		}
		// Restarting loader 0 calls onCreateLoader again, which builds its query from the new
		// pageOffset.
		if (this.fg != null) {
			LoaderManager.getInstance(fg).restartLoader(0, null, fg);
		}
	}
	
	
}
