/*
 * Shows one message board as a list, loading pages in the background and drawing each message with
 * its picture, avatar, distance, age and gender. LoadMessagesTask takes a board index, an offset
 * and a page flag, then merges its result into the shared messages list that MessageAdapter reads.
 * Switching boards, posting a new message and changing the city or gender filter each start a new
 * task at offset 0. The gender filter is kept as "ig" in the ROOT preferences. Tapping a message
 * picture opens PicViewActivity with the cached file as a preview.
 */
package com.renlevik.messageboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import adapter.MenuListAdapter;

import com.melrabex.chatroulette.request.JsonRequest;
import com.melrabex.chatroulette.structs.MyLocation;
import com.slidingmenu.lib.SlidingMenu;
import com.velbetro.sayhi.messageboard.R;

import ee.ExitHelper;
import ee.LocationHolder;
import ee.PathConfig;
import ee.ValueChecker;

import locale.LanguageHelper;

import n5.MessageViewHelper;
import n5.SlidingMenuBuilder;

import vd.MessageListRequest;

import wd.Message2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MessageListActivity extends AppCompatActivity {

	/**
	 * Holds a row's subviews in the row's tag, so recycled rows skip findViewById.
	 */
	private static final class ViewHolder {
		TextView locationView;
		ImageView imageView;
		ImageView avatarView;
		TextView nameView;
		TextView ageView;
		TextView tagsView;
		TextView contentView;
		TextView timeView;
	}

	/**
	 * Reads the activity's messages list directly, so notifyDataSetChanged must follow every
	 * change to that list.
	 */
	final class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private vd.ImageLoader imageLoader = new vd.ImageLoader();

		public MessageAdapter() {
		}

		@Override
		public final int getCount() {
			if (messages == null) {
				return 0;
			}
			return messages.size();
		}

		@Override
		public final Object getItem(int position) {

			return messages.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			final MessageListActivity activity = MessageListActivity.this;
			ViewHolder holder;
			View view;
			// A row is inflated only when none is recycled. The picture click listener is attached
			// once here and reads the picture name from the view tag, which is reset on every bind
			// below.
			if (convertView == null) {
				if (inflater == null) {
					inflater = LayoutInflater.from(activity);
				}
				view = inflater.inflate(R.layout.message_item, null);

				holder = new ViewHolder();
				holder.avatarView = (ImageView) view.findViewById(R.id.usr_avatar);
				holder.imageView = (ImageView) view.findViewById(R.id.message_img);
				holder.avatarView.setImageResource(R.drawable.avatar_unknown);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.putExtra("pb", "bbsl");
						in.putExtra("pn", (String) v.getTag());
						// The preview path is the picture name under the cache dir, while
						// PicViewActivity loads the full image from the root dir.
						in.putExtra("prv", PathConfig.cacheDir + "/" + v.getTag());
						in.setClass(getActivity(), PicViewActivity.class);
						getActivity().startActivity(in);
					}
				});
				holder.nameView = (TextView) view.findViewById(R.id.usr_name);
				holder.timeView = (TextView) view.findViewById(R.id.message_time);
				holder.ageView = (TextView) view.findViewById(R.id.usr_age);
				holder.tagsView = (TextView) view.findViewById(R.id.usr_tags);
				holder.contentView = (TextView) view.findViewById(R.id.message_content);
				holder.locationView = (TextView) view.findViewById(R.id.location);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			String img = messages.get(position).picture;
			// An invalid picture clears the image, so a recycled row doesn't keep the previous
			// message's picture.
			if (ValueChecker.isValidPicture(img)) {
				imageLoader.load(img, holder.imageView, "http://messages.example/");
			} else {
				holder.imageView.setImageDrawable(null);
			}
			holder.imageView.setTag(img);

			Message2 msg = messages.get(position);
			String avatar = msg.avatar;
			if (ValueChecker.isValidAvatar(avatar)) {

				// The first underscore-separated segment plus its underscore is removed before
				// loading, so "h1_pic.jpg" loads "pic.jpg". String.replace removes every
				// occurrence of that prefix, not only the leading one.
				String[] tmp = avatar.split("_");

				String host = tmp[0];
				avatar = avatar.replace(tmp[0] + "_", "");
				imageLoader.load(avatar, holder.avatarView, "http://avatars.example/");
			} else {
				holder.avatarView.setImageResource(R.drawable.avatar_unknown);
			}

			holder.contentView.setText(msg.content);
			holder.nameView.setText(msg.userName);

			// msg.location is read as longitude at index 0 and latitude at index 1. Any exception,
			// such as an unset own location or a null or short array, leaves the distance blank.
			try {
				float[] results = new float[3];
				MyLocation myLocation = LocationHolder.myLocation;
				Location.distanceBetween(myLocation.latitude, myLocation.longitude, msg.location[1], msg.location[0],
						results);
				// Metres are converted to km and clamped to at least 0.1, so very close messages
				// never show zero.
				float dest = results[0] / 1000;
				if (dest < 0.1) {
					dest = 0.1f;
				}
				DecimalFormat df = new DecimalFormat("0.1");
				holder.locationView.setText(df.format(dest) + " km");
			} catch (Exception e) {
				holder.locationView.setText("");
			}
			holder.tagsView.setText(msg.title + (msg.hasTag ? ("  " + msg.tag) : ""));

			// The time is shown relative to now, with minute resolution.
			holder.timeView.setText(
					DateUtils.getRelativeTimeSpanString(messages.get(position).getTime(),
							System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));

			int gender = msg.gender;
			// Gender 0 gets the male background and icon, and any other value gets the female
			// ones.
			holder.ageView.setBackgroundResource(
					gender == 0 ? com.velbetro.sayhi.R.drawable.profile_gender_corner_male
							: com.velbetro.sayhi.R.drawable.profile_gender_corner_female);
			final long bd = msg.birthday;
			int age = -1;
			// Birthday values 0 and -1 mean unknown, leaving age at -1 so "--" is shown.
			if (bd == 0 || bd == -1) {
			} else {
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				c.setTimeInMillis(bd);
				int year1 = c.get(Calendar.YEAR);
				int month1 = c.get(Calendar.MONTH);
				int day1 = c.get(Calendar.DAY_OF_MONTH);
				// One year is subtracted if this year's birthday hasn't come yet. Born 15 June
				// 1990 and viewed on 10 June 2024, month 5 equals 5 but day 10 < 15, so the age is
				// 34 - 1 = 33.
				age = (year - year1) - ((month > month1) || (month == month1 && day >= day1) ? 0 : 1);
			}
			// Ages outside 18 to 80, including the unknown -1, are shown as "--".
			if (age < 18 || age > 80) {
				holder.ageView.setText("--");
			} else {
				holder.ageView.setText(String.valueOf(age));
			}
			holder.ageView.setCompoundDrawablesWithIntrinsicBounds(
					gender == 0 ? R.drawable.profile_gender_male : R.drawable.profile_gender_female, 0, 0, 0);

			return view;
		}

		final MessageListActivity getActivity() {
			return MessageListActivity.this;
		}
	}

	/**
	 * The params are board index, offset and page flag, where 0 means first page. The offset's
	 * sign decides how the returned page is merged.
	 */
	final class LoadMessagesTask extends AsyncTask<Long, Void, Object> {
		private long offset;

		LoadMessagesTask() {
			super();
		}

		@Override
		protected final Object doInBackground(Long... params) {
			try {
				// Stored for onPostExecute, which runs later on the UI thread.
				offset = params[1];
				JsonRequest<Message2> mlr = new MessageListRequest(params[0].intValue(), params[1],
						params[2].intValue() == 0, sameCityOnly,
						getSharedPreferences("ROOT", Context.MODE_MULTI_PROCESS).getInt("ig", -1));
				// 0 means the request succeeded
				if (mlr.getJSONResult() == 0) {
					return mlr.getList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null stands for both an exception and a non-zero result code. onPostExecute then
			// keeps the list unless the offset was 0.
			return null;
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected final void onPostExecute(Object result) {
			ArrayList<Message2> ms = (ArrayList<Message2>) result;
			super.onPostExecute(ms);
			final MessageListActivity activity = MessageListActivity.this;
			// Offset 0 is a reload, so the list is cleared even if the request failed.
			if (offset == 0) {
				activity.messages.clear();
				activity.adapter.notifyDataSetChanged();
			}
			if (ms != null) {
				if (offset == 0) {
					activity.messages.addAll(ms);
				}

				if (offset > 0) {
					activity.messages.addAll(ms);
				}

				// A negative offset puts the returned messages ahead of the ones already shown.
				if (offset < 0) {
					if (activity.messages.size() != 0) {
						activity.messages.addAll(0, ms);
					} else {
						activity.messages.addAll(ms);
					}
				}

				if (ms.size() != 0) {
					activity.adapter.notifyDataSetChanged();
					// A page of fewer than 15 messages is treated as the last one. The footer is
					// only added in onCreate, so its button is hidden rather than removed.
					if (ms.size() < 15) {
						activity.loadMoreButton.setVisibility(View.GONE);
					} else {
						activity.loadMoreButton.setVisibility(View.VISIBLE);
					}
				} else {
					activity.loadMoreButton.setVisibility(View.GONE);
				}
			}
			// The progress view is hidden whether or not the load succeeded.
			activity.progressView.setVisibility(View.GONE);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			MessageListActivity.this.progressView.setVisibility(View.VISIBLE);
		}
	}

	public BaseAdapter adapter;
	LoadMessagesTask loadTask;
	final ArrayList<Message2> messages = new ArrayList<Message2>();
	private Button loadMoreButton;
	private View progressView;
	ListView listView;
	boolean isFirstPage = true;
	boolean sameCityOnly = false;
	int boardIndex;
	SlidingMenu slidingMenu;

	/**
	 * The adapter is replaced with a fresh one over the emptied list before loading, so the old
	 * board's rows vanish at once.
	 */
	static void initBoard(final MessageListActivity x, int board) {
		x.messages.clear();
		x.adapter = x.new MessageAdapter();
		x.listView.setAdapter(x.adapter);
		x.loadBoard(board);
	}

	/**
	 * type indexes both the bbs_title array and MessageViewHelper.boardTypes, so it must be in
	 * range for both. A running task is cancelled so that its late result isn't merged into the
	 * new board, because AsyncTask skips onPostExecute after a cancel.
	 */
	private void loadBoard(int type) {
		boardIndex = type;
		setTitle(getResources().getStringArray(R.array.bbs_title)[type]);
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new LoadMessagesTask();
		loadTask.execute(Long.valueOf(type), Long.valueOf(0), Long.valueOf(0));
		getSupportActionBar().setHomeAsUpIndicator(MessageViewHelper.boardTypes[type]);
	}

	@Override
	protected final void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		LanguageHelper.applyLocale(this);
	}

	@Override
	public final void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the new-post editor. On success, the gender filter is reset to -1 (any) and
		// the board reloads from offset 0.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (getSharedPreferences("ROOT", MODE_MULTI_PROCESS).getInt("ig", -1) != -1) {
				getSharedPreferences("ROOT", MODE_MULTI_PROCESS).edit().putInt("ig", -1).apply();
			}

			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);
			}
			loadTask = new LoadMessagesTask();
			loadTask.execute(Long.valueOf(boardIndex), Long.valueOf(0), Long.valueOf(isFirstPage ? 0 : 1));
		} else if (requestCode == 101 && resultCode == RESULT_OK) {

			// Request 101 returns a row position (chrl.dt) and a new status (chrl.dt2). Both must
			// be non-negative before the message is updated.
			int dt = data.getIntExtra("chrl.dt", -1);
			int dt2 = data.getIntExtra("chrl.dt2", -1);
			if (dt > -1 && dt2 > -1) {
				((Message2) ((MessageAdapter) adapter).getItem(dt)).status = dt2;
				(adapter).notifyDataSetChanged();
			}
		}
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		ExitHelper.exit(this);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		adapter = new MessageAdapter();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		try {
			Class<?> handler = Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		progressView = findViewById(android.R.id.progress);

		listView = (ListView) findViewById(R.id.message_list);

		// The load-more button starts hidden. LoadMessagesTask shows it only after a page of 15 or
		// more messages.
		Button btnLoadMore = new Button(this);
		btnLoadMore.setOnClickListener(new LoadMoreListener(this));
		btnLoadMore.setText(R.string.get_more);
		btnLoadMore.setTextColor(Color.BLACK);
		btnLoadMore.setVisibility(View.GONE);
		this.loadMoreButton = btnLoadMore;
		// a gone footer still takes a row in the list; in a frame it takes none
		final FrameLayout footer = new FrameLayout(this);
		footer.addView(btnLoadMore);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ItemClickListener(this));

		this.slidingMenu = new SlidingMenuBuilder(this).build();

		ListView listMenu = (ListView) slidingMenu.findViewById(R.id.listmenu);
		listMenu.setOnItemClickListener(new MenuClickListener(this));
		listMenu.setAdapter(new MenuListAdapter(this));
		// The board index comes from the "type" extra and defaults to 0.
		loadBoard(getIntent().getIntExtra("type", 0));
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_message_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens or closes the sliding menu, as the home button does.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			slidingMenu.toggle();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		final int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			slidingMenu.toggle();
		} else if (itemId == R.id.menu_new_post) {
			Intent intent = new Intent();
			intent.putExtra("type", boardIndex);
			intent.putExtra("isWriteNew", true);
			intent.setClass(this, MessageEditorActivity.class);
			startActivityForResult(intent, 1);
		} else {

			// Filter changes reload from offset 0, and the third parameter passes the current page
			// flag.
			boolean b = isFirstPage;
			if (itemId == R.id.same_country) {
				item.setChecked(true);
				sameCityOnly = false;
				loadTask = new LoadMessagesTask();
				loadTask.execute(Long.valueOf(boardIndex), Long.valueOf(0), Long.valueOf(b ? 0 : 1));
			} else if (item.getItemId() == R.id.same_city) {
				item.setChecked(true);
				sameCityOnly = true;
				loadTask = new LoadMessagesTask();
				loadTask.execute(Long.valueOf(boardIndex), Long.valueOf(0), Long.valueOf(b ? 0 : 1));
			} else if (item.getItemId() == R.id.gender_either) {
				item.setChecked(true);
				setGenderFilter(-1);
			} else if (itemId == R.id.guy) {
				item.setChecked(true);
				setGenderFilter(0);
			} else if (itemId == R.id.girl) {
				item.setChecked(true);
				setGenderFilter(1);
			}
		}
		return true;
	}

	/**
	 * Stores the gender filter under "ig", where LoadMessagesTask reads it on every request, then
	 * reloads from offset 0. The menu passes -1 for either, 0 for guy and 1 for girl.
	 */
	public final void setGenderFilter(int gender) {
		getSharedPreferences("ROOT", MODE_MULTI_PROCESS).edit().putInt("ig", gender).apply();
		loadTask = new LoadMessagesTask();
		loadTask.execute(Long.valueOf(boardIndex), Long.valueOf(0), Long.valueOf(isFirstPage ? 0 : 1));
	}

}
