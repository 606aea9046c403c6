/*
 * Shows one of several message lists, posts (type 2), comments (type 3) or favourites (type 4),
 * chosen by the launching intent, with a sliding side menu for switching between them. loadList
 * resets the list and starts a LoadTask. The task fetches a page of Message3 items through a
 * JsonRequest, or for type 4 queries the local database, and then hands the result to
 * resultCallback on the main thread. The callback puts either the array-backed MessageAdapter or a
 * cursor adapter on the list, depending on what came back, and updates the empty view and the
 * "more" footer button. Paging starts a new task with the oldest creation time already loaded.
 */
package com.renlevik.messageboard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import adapter.MenuListAdapter;
import adapter.MessageCursorAdapter;

import com.melrabex.chatroulette.request.JsonRequest;
import com.slidingmenu.lib.SlidingMenu;
import com.velbetro.sayhi.messageboard.R;

import navigation.MenuCloseListener;
import navigation.MenuItemClickListener;

import callback.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import locale.LanguageHelper;
import n5.MessageViewHelper;
import n5.SlidingMenuBuilder;
import request.CommentListRequest;
import request.PostListRequest;
import model.Message3;
import db.DatabaseHelper;
import ee.ExitHelper;

public class QueryListActivity extends AppCompatActivity {

	/**
	 * The language helper runs only after super has attached the base context, so the activity it
	 * receives already has one.
	 */
	@Override
	protected final void attachBaseContext(final Context newBase) {
		super.attachBaseContext(newBase);
		LanguageHelper.applyLanguage(this);
	}

	/**
	 * Passing 0, 0 right after finish replaces the closing animation with none.
	 */
	@Override
	public final void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Used when the launching intent carries no "ru" extra.
	 */
	public static final int DEFAULT_TYPE = 0;
	/**
	 * Backing list for MessageAdapter. resultCallback appends each page to it, and loadList and
	 * onActivityResult clear it.
	 */
	public final ArrayList<Message3> messages = new ArrayList<>();

	/**
	 * Request code 1 is the editor started from onOptionsItemSelected. On RESULT_OK a running task
	 * is cancelled before the list is cleared, then the first page is loaded again from time "0".
	 */
	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);
			}
			messages.clear();
			messageAdapter.notifyDataSetChanged();
			loadTask = new LoadTask(this, progressView, listType, queryId, resultCallback);
			loadTask.execute("0");
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * super finishes the activity first, then ExitHelper runs.
	 */
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		ExitHelper.exit(this);
	}

	private TextView emptyView;
	private View progressView;
	MessageAdapter messageAdapter;
	MessageCursorAdapter cursorAdapter;
	ListView listView;
	private int listType;
	/**
	 * Hashtag from the "rh" extra. When it is non-empty, the title becomes "ID " plus its value
	 * and the my-posts menu is not inflated.
	 */
	private String queryId = null;
	private Button moreButton;
	private SlidingMenu slidingMenu;
	/**
	 * The most recently started task; it is the only one loadList and onActivityResult can cancel.
	 */
	LoadTask loadTask;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_list);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
		
		
		final Intent intent = getIntent();
		progressView = findViewById(android.R.id.progress);

		listView = (ListView) findViewById(R.id.query_list);
		emptyView = (TextView) findViewById(R.id.empty);

		// Footer button that loads the next page. For types 2 and 3 it passes the oldest loaded
		// creation time; for any other type the task is built but never executed. resultCallback
		// shows it only after a page of at least 15 items.
		moreButton = new Button(this);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTask = new LoadTask(QueryListActivity.this, progressView, listType, queryId, resultCallback);
				if (listType == 2) {
					loadTask.execute("" + messageAdapter.getOldestTime());
				} else if (listType == 3) {
					loadTask.execute("" + messageAdapter.getOldestTime());
				}
			}
		});
		moreButton.setText(R.string.get_more);
		moreButton.setVisibility(View.GONE);
		moreButton.setTextColor(0xff000000);

		// a gone footer still takes a row in the list; in a frame it takes none
		final FrameLayout footer = new FrameLayout(this);
		footer.addView(moreButton);
		listView.addFooterView(footer);
		messageAdapter = new MessageAdapter();
		listView.setAdapter(messageAdapter);

		// messages is still empty at this point, so the empty view starts out visible.
		if (messageAdapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail screen for the tapped row, passing its id under "mid" and the
				// "nfmm" flag.
				final Message3 n = (Message3) ((AdapterView<ListAdapter>) parent).getAdapter().getItem(position);
				final Intent i = new Intent();
				i.putExtra("mid", n.id);
				i.putExtra("nfmm", true);
				i.setClass(QueryListActivity.this, MessageDetailActivity.class);
				startActivity(i);
			}
		});
		slidingMenu = new SlidingMenuBuilder(this).build();
		// This local listView shadows the field: it is the side menu's own list, not the message
		// list.
		final ListView listView = (ListView) slidingMenu.findViewById(R.id.listmenu);
		listView.setOnItemClickListener(new MenuItemClickListener(this));
		listView.setAdapter(new MenuListAdapter(this));
		// The first load takes its type and query from the launching intent.
		loadList(intent.getIntExtra("ru", DEFAULT_TYPE), intent.getStringExtra("rh"));
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Runs after onCreate has set listType, so the my-posts menu appears only for type 2 with
		// no query id.
		if (listType == 2&&(queryId == null || queryId.length() == 0)) {
			getMenuInflater().inflate(R.menu.menu_my_posts, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens or closes the side menu and is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			slidingMenu.toggle();
			return true;
		} else if (item.getItemId() == R.id.menu_new_post) {

			return super.onOptionsItemSelected(item);

		} else {
			// Each remaining item picks a category type from 0 to 5, and any unmatched id gives 6;
			// for example meet_menu gives 4. The editor is started with request code 1 so a
			// successful post reloads the list.
			setTitle(R.string.select_category_to_post);
			int type = 0;
			if (item.getItemId() == R.id.find_chat_friend_menu) {
				type = 0;
			} else if (item.getItemId() == R.id.find_friend_lover_menu) {
				type = 1;
			} else if (item.getItemId() == R.id.find_hobby_friend_menu) {
				type = 2;
			} else if (item.getItemId() == R.id.play_menu) {
				type = 3;
			} else if (item.getItemId() == R.id.meet_menu) {
				type = 4;
			} else if (item.getItemId() == R.id.about_me_menu) {
				type = 5;
			} else {
				type = 6;
			}
			final Intent i = new Intent();
			i.putExtra("type", type);
			i.putExtra("isWriteNew", true);
			i.setClass(this, MessageEditorActivity.class);
			startActivityForResult(i, 1);

			setTitle(R.string.menu_my_posts);
			return true;
		}
	}

	/**
	 * listType still holds the previous type here. If that was favourites, the cursor adapter is
	 * on screen, so the array adapter is put back before the type changes.
	 */
	private void loadList(int type, String hashtag) {
		messages.clear();
		if (listType == 4) {
			listView.setAdapter(messageAdapter);
		}
		listType = type;
		queryId = hashtag;
		if (hashtag != null && hashtag.length() > 0) {
			setTitle("ID " + queryId);
		} else {
			if (listType == 2) {
				setTitle(R.string.menu_my_posts);
			} else if (listType == 4) {
				setTitle(R.string.menu_favourites);
			} else if (listType == 3) {
				setTitle(R.string.menu_comments);
			}
		}
		// Cancelling stops a stale task from delivering its page into the list that has just been
		// cleared.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		// Notifying after the clear removes the old rows before the new load starts.
		messageAdapter.notifyDataSetChanged();
		loadTask = new LoadTask(this, progressView, listType, queryId, resultCallback);
		loadTask.execute("0");

		// The count is 0 here because messages was just cleared, so the empty view shows while
		// loading.
		if (messageAdapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cursor from the last favourites load. When a new one arrives, the previous one is unmanaged
	 * and closed before it is replaced.
	 */
	private Cursor managedCursor = null;
	/**
	 * Runs on the main thread after each task. The isDestroyed check drops results that arrive
	 * after the activity is gone. Code 0 means success, and a null result then shows "not found".
	 * Any other code shows an error toast that includes the code.
	 */
	private final ResultCallback resultCallback = (resultCode, result) -> { 
		if (isDestroyed()) {
			return;
		}
		if (resultCode == 0) {
			if (result == null) {
				Toast.makeText(QueryListActivity.this, R.string.query_no_find, Toast.LENGTH_SHORT).show();

			} else if (result instanceof Cursor) {

				final Cursor c = (Cursor) result;

				// The cursor adapter is created once and after that only gets a new cursor. It is
				// attached whenever it is not the current adapter.
				if (cursorAdapter == null) {
					cursorAdapter = new MessageCursorAdapter(QueryListActivity.this, c,
							new String[] { "created", "title" });
					listView.setAdapter(cursorAdapter);
				} else {
					cursorAdapter.changeCursor(c);
				}
				if (listView.getAdapter() != cursorAdapter) {
					listView.setAdapter(cursorAdapter);
				}

				if (managedCursor != null) {
					stopManagingCursor(managedCursor);
					managedCursor.close();
				}
				managedCursor = c;
				startManagingCursor(c);
				
				moreButton.setVisibility(View.GONE);
			} else if (result instanceof ArrayList<?>) {
				final ArrayList<?> lst = (ArrayList<?>) result;
				// A page of 15 or more suggests more remain: 15 items show the button, 9 hide it.
				if (lst.size() < 15) {
					moreButton.setVisibility(View.GONE);
				} else {
					moreButton.setVisibility(View.VISIBLE);
				}
				// Selection moves to the last row that existed before the append; for example,
				// with 15 old rows it moves to row 14.
				final int oldSize = messages.size();
				messages.addAll((ArrayList<? extends Message3>) lst);
				if (listView.getAdapter() != messageAdapter) {
					listView.setAdapter(messageAdapter);
				}
				messageAdapter.notifyDataSetChanged();
				listView.setSelection(oldSize - 1);
			}

			// The empty view follows whichever adapter is attached, so it works for both list
			// kinds.
			if (listView.getAdapter() != null) {
				if (listView.getAdapter().getCount() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			Toast.makeText(QueryListActivity.this, getString(R.string.query_err, resultCode), Toast.LENGTH_SHORT)
					.show();
		}
	};
	
	/**
	 * Reads the activity's messages list directly, so any change to that list needs
	 * notifyDataSetChanged.
	 */
	final class MessageAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public MessageAdapter()
		{
			inflater = LayoutInflater.from(QueryListActivity.this);
		}

		@Override
		public final int getCount() {
			return messages.size();
		}

		@Override
		public final Object getItem(final int position) {
			if (messages.size() <= 0) {
				return null;
			}
			return messages.get(position);
		}

		@Override
		public final long getItemId(final int position) {
			return position;
		}

		/**
		 * Rows are built by MessageViewHelper and reuse convertView; the comment layout is used
		 * when listType is 3.
		 */
		@Override
		public final View getView(final int position, final View convertView, ViewGroup parent) {
			getContentResolver();
			final Message3 n = messages.get(position);
			final boolean isCommentList;
			if (listType == 3) {
				isCommentList = true;
			} else {
				isCommentList = false;
			}

			return MessageViewHelper.bindView(convertView, inflater, n, isCommentList);
		}

		/**
		 * Returns the smallest creation time by treating 0 as "none yet". For example, 300, 100,
		 * 200 gives 100, and an empty list gives 0.
		 */
		public final long getOldestTime() {
			long ret = 0;

			for (Message3 m : messages) {
				if (m.getCreated() < ret || ret == 0) {
					ret = m.getCreated();
				}
			}
			return ret;
		}
	}

	/**
	 * Holds the context and progress view only through weak references, and reports back through
	 * the callback it is given.
	 */
	private static final class LoadTask extends AsyncTask<String, Void, ArrayList<? extends Message3>> {
		private final WeakReference<Context> contextRef;
		private final WeakReference<View> viewRef;
		private final int type;
		private final String query;
		private final ResultCallback callback;
		/**
		 * Both fields are written in doInBackground and read in onPostExecute.
		 */
		private int resultCode;
		private Cursor cursor;

		LoadTask(Context c, View progressView, int type_, String query_, ResultCallback callback_) {
			contextRef = new WeakReference<>(c);
			viewRef = new WeakReference<>(progressView);
			type = type_;
			query = query_;
			callback = callback_;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected final ArrayList<? extends Message3> doInBackground(final String... params) {
			final JsonRequest<? extends Message3> request;
			if (type == 2) {
				int pL = params.length;
				long time = 0;
				String hash;
				hash = null;
				if (pL != 0) {
					hash = query;
					if (pL == 1) {
						time = Long.parseLong(params[0]);
					} else if (pL == 2) {
						hash = params[0];
						time = Long.parseLong(params[0]);
					}
				}
				request = new PostListRequest(hash, time);
			} else if (type == 3) {
				request = new CommentListRequest(Long.parseLong(params[0]));
			} else if (type == 4) {
				Context context = contextRef.get();
				if (context == null) return null;
				DatabaseHelper helper = DatabaseHelper.getInstance(context);
				cursor = helper.queryMessages("note=1",
						"created desc",
						MessageViewHelper.PROJECTION, null);

				request = null;
			} else {
				request = null;
			}

			// The result code is stored for onPostExecute before the list is taken from the
			// request.
			if (request != null) {
				resultCode = request.getJSONResult();
				return request.getList();
			}

			return null;
		}

		@Override
		protected final void onPostExecute(final ArrayList<? extends Message3> list) {
			super.onPostExecute(list);
			// Favourites report the cursor with code 0, and nothing is reported when the cursor is
			// null. For other types, a non-zero code sends a null list so the callback shows the
			// error. In every branch the progress view is hidden.
			if (type == 4) {
				if (cursor != null) {
					callback.onUpdate(0, cursor);
				}
				View progressView = viewRef.get();
				if (progressView != null)
					progressView.setVisibility(View.GONE);
			} else {
				if (resultCode != 0) {
					callback.onUpdate(resultCode, null);
				} else {
					callback.onUpdate(resultCode, list);
				}
				View progressView = viewRef.get();
				if (progressView != null)
					progressView.setVisibility(View.GONE);
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			View progressView = viewRef.get();
			if (progressView != null)
				progressView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Favourites come from the local database, so they are queried again on each resume.
	 */
	@Override
	protected final void onResume() {
		super.onResume();
		if (listType == 4) {
			loadList(4, null);
		}
	}
	
	/** Handles a sliding menu selection; entries from 4 on open the category lists. */
	public static void navigate(QueryListActivity activity, int which) {
		// 0 closes the menu, sets a close listener and finishes the activity. 1, 2 and 3 load
		// favourites, posts or comments unless that list is already shown, then close the menu.
		// From 4 on, the type passed is which minus 4, so 6 gives 2. Negative values match no case
		// and do nothing.
		if (which < 4) {
				switch (which) {
				case 0:
					activity.slidingMenu.toggle();
					activity.slidingMenu.setOnClosedListener(new MenuCloseListener(activity));
					activity.finish();
					break;
				case 1:
					if (activity.listType != 4) {
						activity.loadList(4, null);
					}
					activity.slidingMenu.toggle();
					break;
				
				case 2:
					if (activity.listType != 2) {
						activity.loadList(2, null);
					}
					activity.slidingMenu.toggle();
					break;
				case 3:// message comments
					if (activity.listType != 3) {
						activity.loadList(3, null);
					}
					activity.slidingMenu.toggle();
					break;
				}
		} else { 
			final Intent intent = new Intent();
			intent.putExtra("type", which-4);
			intent.setClass(activity, MessageListActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}

}
