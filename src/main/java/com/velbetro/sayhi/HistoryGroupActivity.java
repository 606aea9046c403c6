/*
 * Shows a group chat's locally stored messages 100 rows at a time, with the same paging and
 * proximity-earpiece behaviour as the buddy history screen. onCreate resets the static pageOffset,
 * reads the group from the intent and adds HistoryGroupFragment once. The fragment's view comes
 * from createView; onActivityCreated then sets up the list and a GroupHistoryAdapter and starts
 * loader 0 on the group's rows, ordered by creation time. onClick moves pageOffset and restarts
 * that loader through the fragment's loader manager. The proximity listener, registered in
 * onResume and removed in onPause, toggles VoiceManager.useEarpiece and a screen-off wake lock.
 */
package com.velbetro.sayhi;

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
import app.adapter.GroupHistoryAdapter;
import app.util.Logger;
import app.ui.widget.ServiceAccess;
import com.melrabex.chatroulette.media.SoundPlayer;
import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Group;
import com.renlevik.provider.GroupPadContract;
import common.utils.Navigator;

/**
 * Shows local group chat history
 *
 */
public class HistoryGroupActivity extends SwipeActionBarActivity 
						implements View.OnClickListener, ServiceAccess
						, SensorEventListener {


	private SensorManager sensorManager;

	/**
	 * The six columns requested for each group message row.
	 */
	public final static String[] PROJECTION = new String[]{
		"_id",
		"note",
		"myself",
		"created",
		"sender",
		"mid"
	};

	/**
	 * Read from the "chrl.dt" intent extra; its group id selects the rows and its name becomes the
	 * title.
	 */
	Group group;
	private ChatCursorAdapter adapter;
	/**
	 * Static row offset of the shown page, moved in steps of 100 and shared by every instance;
	 * onCreate resets it to 0.
	 */
	private static int pageOffset=0;
	/**
	 * A value of 0 means the count is not known yet: the label shows "..." and next-page is not
	 * bounded.
	 */
	int pageCount=0;
	private TextView pageLabel;
	private SoundPlayer mediaHelper = null;
	private VoiceManager audioPlayer;

	private HistoryGroupFragment fg;
	private PowerManager.WakeLock proximityWake;

	/**
	 * For example, offset 100 with pageCount 4 gives "2/4", and with pageCount 0 gives "2/...".
	 */
	static void updatePageLabel(HistoryGroupActivity activity) {

		activity.pageLabel.setText(String.valueOf((pageOffset/100)+1) + '/' +
				(activity.pageCount==0?"...":activity.pageCount));
	}

	/**
	 * Wires the paging controls and page label and starts HistoryGroupCountTask on a new thread.
	 * The list itself is set up later, in the fragment's onActivityCreated.
	 */
	static View createView(HistoryGroupActivity activity) {
		View v = ThemeUtils.inflateThemedLayout(activity, R.layout.chat_history, false);

		v.findViewById(android.R.id.custom).setOnClickListener(activity);
		v.findViewById(android.R.id.message).setOnClickListener(activity);
		activity.pageLabel = (TextView) v.findViewById(android.R.id.secondaryProgress);
		new Thread(new HistoryGroupCountTask(activity)).start();

		v.findViewById(android.R.id.candidatesArea).setOnClickListener(activity);
		v.findViewById(android.R.id.selectAll).setOnClickListener(activity);

		return v;
	}

	public static class HistoryGroupFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
		private HistoryGroupActivity activity;

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			activity.adapter.swapCursor(cursor);
			updatePageLabel(activity);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int idx, Bundle args) {

			final Group group = activity.group;

			// The sort argument carries the paging, e.g. offset 200 returns rows 201 to 300 in
			// created order. Rows are matched on title equal to the group id.
			return new CursorLoader(getActivity(),
					GroupPadContract.CONTENT_URI,PROJECTION, "title="+ group.getGroupId(), null, 
					"created ASC limit 100 offset " + pageOffset); 
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's cursor when the loader is reset.
			activity.adapter.swapCursor(null);
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			final HistoryGroupActivity activity = (HistoryGroupActivity) getActivity();
			this.activity = activity;

			// Looks the list up through the activity, which works only once the fragment's view
			// has been added to the content container.
			final RecyclerView recyclerView = (RecyclerView) activity.findViewById(android.R.id.list);
			ThemeUtils.applyBackgroundColor(recyclerView);
			final LinearLayoutManager llm = new LinearLayoutManager(activity);
			llm.setStackFromEnd(true);
			recyclerView.setLayoutManager(llm);
			// The adapter is set before initLoader, so onLoadFinished can swap the cursor into it.
			final ChatCursorAdapter adapter = new GroupHistoryAdapter(activity, activity.group, recyclerView);
			activity.adapter = adapter;
			recyclerView.setAdapter(adapter);

			activity.getSupportActionBar().setTitle(activity.group.getName());

			// onClick restarts through fg.getLoaderManager(), so both calls go through the same
			// manager and the same loader id 0.
			getLoaderManager().initLoader(0, null, this);	
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			return createView((HistoryGroupActivity) getActivity()); 
		}

	}


	/**
	 * Creates the player on first use and plays the completion sound on every call.
	 */
	public void ensureMediaHelper() {
		if (mediaHelper==null) {
			mediaHelper = new SoundPlayer(this);
		}
		mediaHelper.playCompleteSound();
	}

	/**
	 * Lazily created, and its sound pool is released in onDestroy.
	 */
	@Override
	public SoundPlayer getMediaService() {
		if (mediaHelper==null) {
			mediaHelper = new SoundPlayer(this);
		}
		return mediaHelper;
	}


	@Override
	protected void onPause() {	
		super.onPause();
	// Unregister failures are ignored so the lock release below still runs.
	try {
		sensorManager.unregisterListener(this);
	} catch (Exception ignore) {
	
	}
	// with the listener gone nothing else would release a lock taken near the ear
	if (proximityWake != null && proximityWake.isHeld()) {
		proximityWake.release();
	}
}

	
	
	
	@Override
	protected void onResume() {	
		super.onResume();
	// Registration errors are ignored; if this fails, the earpiece switch and lock never trigger.
	try {
		Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
	} catch (Exception ignore) {
	
	}
}

	
	
	@Override
	public void onSensorChanged(SensorEvent event) {

		try {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// A reading of exactly 0 counts as "near"; any other value counts as "far".
			if (event.values[0] == 0) {
				// near the ear: play voice through the earpiece and turn the screen off
				VoiceManager.useEarpiece = true;

				// Playback is restarted and the lock taken only while a voice message is playing.
				// The lock is created once and kept for reuse.
				if (audioPlayer!=null) {
					if (audioPlayer.isPlaying()) {
						audioPlayer.restartPlaying();

						if (proximityWake == null) {
							PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
							proximityWake = pm.newWakeLock(
									PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
									"HistoryActivity");
						}
						PowerManager.WakeLock wake = proximityWake;

						if (!wake.isHeld()) {
							wake.acquire();
						}
					}
				}
			} else {
				// Moving away clears the flag, restarts any playing message and releases a held
				// lock in every case.
				VoiceManager.useEarpiece = false;
				if (audioPlayer!=null) {
					if (audioPlayer.isPlaying()) {

						audioPlayer.restartPlaying();
					}
				}

				PowerManager.WakeLock wake = proximityWake;

				if (wake != null && wake.isHeld()) {
					wake.release();
				}
			}
		}
		} catch (Exception e) {
			// Exceptions are logged, not thrown.
			Logger.logException("HistoryActivity", e);
		}
	}



	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	@Override
	public ChatCursorAdapter getFileService() {
		return this.adapter;
	}

	@Override
	public VoiceManager getContactService() {
		// Built lazily with no-op recording callbacks, so only playback is used here.
		if (audioPlayer == null) {
			audioPlayer = new VoiceManager(
					new VoiceManager.RecordCallback() {
						@Override
						public void onVolume(int arg0) {}
						@Override
						public void onRecordComplete(int arg0, byte[] arg1) {}
					});
		}
		return audioPlayer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageOffset = 0;
		final Intent intent = getIntent();
		group = intent.getParcelableExtra("chrl.dt");

		final FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when the container is empty; after a recreation the restored
		// one is reused.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fg = new HistoryGroupFragment();
			final FragmentTransaction t = fm.beginTransaction();

			t.add(android.R.id.content, fg);
			t.commit();
		} else {
			fg = (HistoryGroupFragment) fm.findFragmentById(android.R.id.content);
		}

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Navigator.finishWithTransition(HistoryGroupActivity.this, false);
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Releases the sound pool only if one was created.
	 */
	protected void onDestroy() {		
		super.onDestroy();
		if (mediaHelper!=null) {
			mediaHelper.releaseSoundPool();
		}
	}

	/**
	 * Worked examples with pageCount 2: next goes from 0 to 100, then returns without reloading at
	 * 100. Previous returns at 0. Last sets 100, or 0 while the count is 0. Unknown ids still
	 * reload.
	 */
	@Override
	public void onClick(final View v) {

		// pages hold 100 messages each
		switch(v.getId()) {

		case android.R.id.candidatesArea:
			pageOffset =0;
			break;
		case android.R.id.message:
			if (pageCount==0) {
				pageOffset +=100;
			} else {
				if (pageOffset < (pageCount-1)*100 ) {
					pageOffset +=100;
				} else {
					return;
				}
			}		
			break;


		case android.R.id.custom:
			if (pageOffset > 0) {
				pageOffset -=100;
			} else {
				return;
			}

			break;

		case android.R.id.selectAll:
			pageOffset = Math.max(pageCount-1,0) * 100;
			break;
		}
		if (fg != null) {
			fg.getLoaderManager().restartLoader(0, null, fg);
		}

	}
}
