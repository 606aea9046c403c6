/*
 * Runs the message-board screen, which depends on another installed package. onCreate checks that
 * this package is present at version code 309 or later and that the intent carries "chrl.dt"; when
 * a check fails it shows a toast and finishes. It then sets the PathConfig storage directories, an
 * empty message list and a sliding menu. Messages reach the list through swapCursor, which
 * replaces the MessageCursorAdapter's cursor. onResume hands a ResumeTask to AppConfig.executor.
 * loadConfig copies session, account, location and server values into LocationHolder and
 * ServerConfig, and starts LoadMessagesTask only when the session id is non-empty. Menu and search
 * actions open QueryListActivity, MessageListActivity or MessageEditorActivity.
 */
package com.renlevik.messageboard;

import com.velbetro.sayhi.ServiceStub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.MessageCursorAdapter;
import adapter.MenuListAdapter;

import com.melrabex.chatroulette.structs.AgeUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.StoreUtils;
import com.velbetro.sayhi.messageboard.R;

import common.utils.AppUtils;

import db.DatabaseHelper;

import core.ActivityTracker;

import locale.LanguageHelper;

import bbs.BoardHost;
import bbs.LoadMessagesTask;
import bbs.ResumeTask;

import ee.LocationHolder;
import ee.PathConfig;
import ee.ServerConfig;

import n5.SlidingMenuBuilder;

import navigation.MenuItemClickListener;

import java.util.concurrent.ExecutorService;

public class MainActivity extends AppCompatActivity implements BoardHost {
	
	private SlidingMenu slidingMenu;
	private RecyclerView messageList;
	MessageCursorAdapter adapter;
	
	public static final int DEFAULT_MODE = 0;
	
	/**
	 * Owned by this activity: swapCursor closes the previous cursor before replacing it.
	 */
	private Cursor cursor=null;
	
	/**
	 * Guards search submission. It is cleared after one submit and set again in onStart, so a
	 * burst of submits starts only one QueryListActivity.
	 */
	private boolean searchEnabled = true;
	
	/**
	 * Takes the activity explicitly. It stops managing and closes the old cursor first, then has
	 * the activity manage the new one and hands it to the adapter.
	 */
	public static void swapCursor(MainActivity activity, Cursor in_cursor)
	{
		if (activity.cursor != null)
		{
			activity.stopManagingCursor(activity.cursor);
			activity.cursor.close();
		}
		
		activity.cursor = in_cursor;
		
		activity.startManagingCursor(activity.cursor);
		activity.adapter.changeCursor(activity.cursor);
	}
	
	/**
	 * Toggles the sliding menu first, then maps which: 1 opens QueryListActivity with "ru" 4 and 2
	 * opens it with "ru" 2. The values 0 and 3, and any negative value, only toggle. Values of 4
	 * or more open MessageListActivity with type which - 4, so which 6 gives type 2.
	 */
	public static void openMenuItem(MainActivity ac, final int which)
	{

		ac.slidingMenu.toggle();

		if (which < 4)
		{	        	  
			if(which==1)
			{
				Intent intent = new Intent();
				intent.putExtra("ru", 4);
				intent.setClass(ac, QueryListActivity.class);
				ac.startActivity(intent);
			}
			else if(which==2){
				Intent intent = new Intent();
				intent.putExtra("ru", 2);
				intent.setClass(ac, QueryListActivity.class);
				ac.startActivity(intent);
			}

			return;
		}

		Intent data = new Intent();
		data.putExtra("type", which - 4);
		data.setClass(ac, MessageListActivity.class);
		ac.startActivity(data);
	}
	
	@Override
	protected final void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		LanguageHelper.applyLocale(this);
	}

	@Override
    protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 检测Main包是否已经安装
		setContentView(R.layout.message_home);
		// finish() in the checks below only schedules closing, so onCreate keeps running through
		// the setup that follows even when a check fails.
		boolean installed = true;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent; that
			// path shows a toast, opens the store page and finishes.
			getPackageManager().getApplicationInfo("com.velbetro.sayhi", 0);
		} catch (PackageManager.NameNotFoundException e_to_install) {
			Toast.makeText(this, R.string.click_to_install, Toast.LENGTH_LONG)
					.show();
			StoreUtils.openStore(this, "com.velbetro.sayhi");
			finish();
			installed = false;
		}

		if (installed) {
			// 检测Main包的版本号
			boolean outdated;
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(
						"com.velbetro.sayhi", 0);
				// Version codes below 309 count as outdated. A NameNotFoundException here, for
				// example when the package was removed after the first check, is treated the same
				// way.
				outdated = pi.versionCode < 309;
			} catch (PackageManager.NameNotFoundException e_to_update) {
				outdated = true;
			}

			if (outdated) {
				Toast.makeText(this, R.string.please_update, Toast.LENGTH_LONG)
						.show();
				StoreUtils.openStore(this, "com.velbetro.sayhi");
				finish();
			} else if (!getIntent().hasExtra("chrl.dt")) {
				Toast.makeText(this, com.velbetro.sayhi.R.string.error_try_later, Toast.LENGTH_LONG)
						.show();
				finish();
			}
		}

		// getExternalFilesDir and getExternalCacheDir return null when shared storage is
		// unavailable, and the resulting NullPointerException is caught below. Example: a pictures
		// directory D gives rootDir D/MessageBoard/, avatarDir D/MessageBoard/avt/ and pictureDir
		// D/MessageBoard/pic/.
		try {
			PathConfig.rootDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
					.getAbsolutePath() + "/MessageBoard/";
			PathConfig.cacheDir = getExternalCacheDir().getAbsolutePath() + '/';
			PathConfig.avatarDir = PathConfig.rootDir + "avt/";
			PathConfig.pictureDir = PathConfig.rootDir + "pic/";

		} catch (NullPointerException e) {
			// Fields assigned before the failure keep their values. The screen shows a toast and
			// finishes, and any exception thrown while doing so is ignored.
			try {
				AppUtils.showToast(MainActivity.this, "Please try later");
				finish();
			} catch (Exception e1) {
			}
		}

		ActivityTracker.track(this);
		getIntent().getLongExtra("chrl.dt3", 0L);
		setTitle(com.velbetro.sayhi.R.string.plugin_bbs);

		// Removing the window background leaves all drawing to the layout.
		getWindow().setBackgroundDrawable(null);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.icon_menu);

		messageList = (RecyclerView) findViewById(R.id.list);
		// The adapter starts on an empty MatrixCursor whose created and title columns are bound to
		// text1 and text2, so the list stays empty until swapCursor supplies data.
		adapter = new MessageCursorAdapter(this, new MatrixCursor(new String[] {
				"created", "title" }), new String[] { "created", "title" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		messageList.setAdapter(adapter);
		
		messageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

		slidingMenu = new SlidingMenuBuilder(this).build();

		final ListView lv_menu = (ListView) slidingMenu
				.findViewById(R.id.listmenu);
		lv_menu.setOnItemClickListener(new MenuItemClickListener(this));

		lv_menu.setAdapter(new MenuListAdapter(this));

		// Flips the menu's open state once, right after it is built.
		slidingMenu.toggle();

		WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

		final MainActivity ac = this;

		// pad the content so it is not hidden behind the system bars
		ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, in) -> {
			// Reads the insets for type mask 7, and applies top and bottom only when they are
			// positive, so a later zero inset leaves the earlier padding in place. For example, a
			// top inset of 63 px pads the decor view by 63 px at the top.
			final Insets insets = in.getInsets(7);
			if (insets.top > 0) {
				v.setPadding(0, insets.top, 0, 0);
			}

			if (insets.bottom > 0) {
				ac.messageList.setPadding(0, 0, 0, insets.bottom);
				ac.messageList.requestLayout();
			}
			// Returning CONSUMED stops these insets from being dispatched further down to the
			// child views.
			return WindowInsetsCompat.CONSUMED;
		});

	}



	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// DatabaseHelper.release() runs on every destroy, including re-creation after a
		// configuration change.
		DatabaseHelper.release();
		if (ActivityTracker.current() != null) {
			ActivityTracker.current().getClass();
		}
	}



	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With slidingMenu.isMenuShowing() true, back only calls toggle() and is consumed.
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.toggle();
				return true;
			} else {
				// With the menu closed, back stores RESULT_OK with "chrl.dt4" in the result
				// intent, then falls through to super.onKeyUp for normal handling.
				Intent intent = new Intent();
				intent.putExtra("chrl.dt4", 1500114);
				setResult(RESULT_OK, intent);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the sliding menu and is consumed.
			slidingMenu.toggle();
			return true;
		}
		return super.onKeyUp(keyCode, event);

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem menuItem) {

		// Home toggles the sliding menu, the search and new-post items do nothing here, and every
		// other item opens MessageEditorActivity for a new post.
		if (menuItem.getItemId() == android.R.id.home) {

			slidingMenu.toggle();

		} else if (menuItem.getItemId() == R.id.menu_search
				|| menuItem.getItemId() == R.id.menu_new_post_main) {

		} else

		{
			int catId;
			// The listed item ids map to category ids 0 to 5; any other id gets 6, so an unmatched
			// item opens the editor with type 6.
			if (menuItem.getItemId() == R.id.find_chat_friend) {
				catId = 0;
			} else if (menuItem.getItemId() == R.id.find_friend_lover) {
				catId = 1;
			} else if (menuItem.getItemId() == R.id.find_hobby_friend) {
				catId = 2;
			} else if (menuItem.getItemId() == R.id.play) {
				catId = 3;
			} else if (menuItem.getItemId() == R.id.meet) {
				catId = 4;
			} else if (menuItem.getItemId() == R.id.about_me) {
				catId = 5;
			} else{
				catId = 6;
			}

			Intent intent = new Intent();

			intent.putExtra("type", catId);
			intent.putExtra("isWriteNew", true);

			intent.setClass(this, MessageEditorActivity.class);
			startActivityForResult(intent, 1);

		}

		// Returns true for every item, so no item reaches the superclass handler.
		return true;

	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {

		getMenuInflater().inflate(R.menu.activity_main, menu);

		// The search field accepts only number input (TYPE_CLASS_NUMBER), and submitted text goes
		// to QueryListActivity as "rh" with "ru" 2.
		SearchView view = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		view.setQueryHint(getString(R.string.by_hino_input_hint));
		view.setInputType(InputType.TYPE_CLASS_NUMBER);
		view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public final boolean onQueryTextChange(String s) {

				// Returning true claims each text change without acting on it.
				return true;
			}

			@Override
			public final boolean onQueryTextSubmit(String s) {
				// After one submit, searchEnabled stays false until onStart, so later submits
				// before the screen is left again are ignored. The action view is collapsed first.
				if (!searchEnabled) {
					return true;
				}
				menu.findItem(R.id.menu_search).collapseActionView();
				searchEnabled = false;

				Intent intent = new Intent();
				intent.putExtra("ru", 2);
				intent.putExtra("rh", s);
				intent.setClass(MainActivity.this, QueryListActivity.class);

				startActivity(intent);
				return true;
			}

		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// Re-enables search each time the activity becomes visible again, for example on return
		// from QueryListActivity.
		searchEnabled = true;
	}

	@Override
	protected final void onStop() {

		super.onStop();

	}

	@Override
	protected final void onResume() {
		super.onResume();
		// Runs a ResumeTask on AppConfig.executor on every resume, with this activity passed as
		// its BoardHost.
		AppConfig.executor.execute(new ResumeTask(this));
	}

	/**
	 * Copies the session id, stored password, account id and last location into LocationHolder,
	 * and copies both hosts into ServerConfig. accountId falls back to 0 when no account is
	 * stored.
	 */
	public final void loadConfig() {

		ActivityTracker.current().getClass();
		ExecutorService connectionExecutor = ServiceStub.executor;
		IMWrap accountManager = IMWrap.getInstance();

		LocationHolder.sessionKey = app.request.BaseRequest.sessionId;
		LocationHolder.password = AppPrefs.getPassword(this);
		AgeUtils atu = AppPrefs.getAccount(this);
		if (atu != null) {
			LocationHolder.accountId = atu.getId();
		} else {
			LocationHolder.accountId = 0;
		}
		LocationHolder.myLocation = TrackingInstant.location;

		ServerConfig.baseUrl = AppConfig.hostPrimary;
		ServerConfig.hostSecondary = AppConfig.hostSecondary;

		final MessageCursorAdapter ca = adapter;
		ExecutorService boardExecutor = AppConfig.executor;
		// A null or empty session id skips loading messages, but the values copied above are still
		// updated.
		if (app.request.BaseRequest.sessionId != null && app.request.BaseRequest.sessionId.length() > 0) {
			AppConfig.executor.execute(new LoadMessagesTask(this, ca));
		}

	}

}
