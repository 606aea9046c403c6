/*
 * Runs one incoming or outgoing call for another app. onCreate loads the native libraries through
 * MoxiMainActivity.loadNativeLibs. It then asks for the Bluetooth connect permission where needed,
 * followed by camera and/or microphone permission. Only after the microphone grant does
 * handleLaunchIntent copy the launch extras into static config and either open MoxiChatActivity
 * directly or start a background call request that ends in startCall. While the activity is
 * started, a broadcast receiver turns call events into messages or finishes it. A return from the
 * chat screen finishes the activity as well.
 */
package com.renlevik.plugin.moxi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melrabex.chatroulette.request.BuddyListObserver;
import com.velbetro.sayhi.moxi_app.R;

import common.utils.AppUtils;

import core.ActivityTracker;
import core.AppConfig;
import core.DownloadManager;

import locale.LanguageHelper;

import model.MatchInfo;

import net.Credentials;
import net.ServerInfo;

import plugin.BluetoothPermissionCallback;
import plugin.CallFailedTask;
import plugin.CallRequestTask;
import plugin.CallStatusTask;
import plugin.ConnectListener;
import plugin.ProgressHideTask;
import plugin.SessionStore;
import plugin.TermsAcceptListener;
import plugin.TermsDeclineListener;

import util.PermissionManager;
import util.WindowHelper;

public class MoxiActivity extends AppCompatActivity implements
        View.OnClickListener {

	public static final int DEFAULT_MODE = 0;

	/**
	 * Set in onCreate from whether the launch intent carries a "chrl.dt" extra; the !hasLaunchData
	 * guard means a true value is never cleared there.
	 */
	private boolean hasLaunchData = false;
	private PermissionManager permissionHelper;
	/**
	 * Kept from onCreate so that requestMediaPermissions and handleLaunchIntent can read the
	 * extras later; both read it without a null check.
	 */
	private Intent launchIntent;

	/**
	 * For "chrl.aem", any type other than 120 (or a missing type, read as -1) shows the "chrl.dt2"
	 * text. Rejected and busy both dismiss the progress, toast and finish, and "chrl.accped" does
	 * nothing. A broadcast with no action throws inside the try and is swallowed by the catch.
	 */
	private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				final Activity activity = MoxiActivity.this;
				if (action.equals("chrl.aem")) {
					int type = intent.getIntExtra("chrl.dt", -1);
					if (type != 120) {
						final String errMsg = intent.getStringExtra("chrl.dt2");
						AppUtils.showMessage(activity, errMsg);
					}
				} else if (action.equals("chrl.rejected")) {
					AppUtils.showToast(R.string.call_declined, activity);
					DownloadManager.dismiss();
					activity.finish();
				} else if (action.equals("chrl.accped")) {
				} else if (action.equals("chrl.bzy")) {
					DownloadManager.dismiss();
					AppUtils.showToast(R.string.user_busy, activity);
					activity.finish();
				}
			} catch (Exception ignore) {
			}
		}
	};
	/**
	 * Built in an instance initializer, so the filter exists before onStart registers the receiver
	 * with it.
	 */
	private final IntentFilter callFilter;
	{
		callFilter = new IntentFilter();
		callFilter.addAction("chrl.aem");
		callFilter.addAction("chrl.rejected");
		callFilter.addAction("chrl.accped");
		callFilter.addAction("chrl.bzy");
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ConnectListener.register(ConnectListener.from(getApplicationContext()));

		// If the native libraries fail to load, the activity toasts and finishes before any
		// window, permission or intent setup. The nested try blocks keep a failure in the toast or
		// in finish from escaping.
		try {
			MoxiMainActivity.loadNativeLibs(this);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			try {
				AppUtils.showToast(com.velbetro.sayhi.R.string.error_feature_not_supported, this);
			} catch (Exception ignore) {
			}

			try {
				finish();
			} catch (Exception ignore) {
			}

			return;
		}

		WindowHelper.setup(this);
		final Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ActivityTracker.track(this);

		this.permissionHelper = new PermissionManager(this);

        this.launchIntent = getIntent();
		if (launchIntent != null && !hasLaunchData) {
			hasLaunchData = launchIntent.hasExtra("chrl.dt");
		}

		// Only one branch runs. When the Bluetooth permission is missing, onCreate does not call
		// requestMediaPermissions itself; startPermissionCheck is the static entry that starts it
		// from outside. registerForActivityResult is called here because the library requires
		// registration before the activity is started.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(this,
				Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			BluetoothPermissionCallback callback = new BluetoothPermissionCallback(this);
			registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), callback).launch(Manifest.permission.BLUETOOTH_CONNECT);
		} else {
			requestMediaPermissions();
		}
	}

	public static void startPermissionCheck(final MoxiActivity me) {
		me.requestMediaPermissions();
	}
	@Override
	protected final void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		LanguageHelper.apply(this);
	}

	/**
	 * Does nothing when actAsTest is true. Otherwise it starts MoxiChatActivity under request 119,
	 * and onActivityResult finishes this activity when that request returns.
	 */
	private void openChat(final String chatId, final String matchKey, final String matchName, final boolean isVideo, final boolean actAsTest) {
		if (!actAsTest) {
			Intent intent = new Intent(MoxiActivity.this, MoxiChatActivity.class);
			intent.putExtra("chrl.dt2", matchName);
			intent.putExtra("chrl.dt4", isVideo);

			intent.putExtra("chrl.dt5", chatId);
			intent.putExtra("chrl.dt6", matchKey);

			startActivityForResult(intent, 119);
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
												 @NonNull String[] permissions, @NonNull int[] grantResults) {
		// permissionHelper is still null if onCreate returned after a native load failure, so the
		// check lets the result fall through to the default handling.
		if (permissionHelper != null && permissionHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults)) {

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
    }//onClick

	/**
	 * A video call asks for the camera first (code 105) and chains to the microphone (code 106);
	 * an audio call asks only for the microphone. "chrl.dt4" is read as a string, so a missing
	 * extra or any text other than "true" (in any case) counts as audio.
	 */
	private void requestMediaPermissions() {
		final String permission;
		final int code;
		final boolean isVideo = Boolean.valueOf(launchIntent.getStringExtra("chrl.dt4"));
		if (isVideo) {
			code = 105;
			permission = Manifest.permission.CAMERA;
		} else {
			code = 106;
			permission = Manifest.permission.RECORD_AUDIO;
		}

		// Status 0 continues the chain and status 3 finishes without an alert. Any other status
		// shows the alert for code 105 or 106 and then finishes. The callback passes itself to the
		// chained request, so the 106 result comes back here and runs handleLaunchIntent.
		permissionHelper.request(permission, code, new PermissionManager.Callback() {
			@Override
			public void onResult(int requestCode, int status) {
				if (status == 0) {
					switch (requestCode) {
						case 105:
							// chain with audio request
							permissionHelper.request(
									Manifest.permission.RECORD_AUDIO,
									106,
									this);
							break;

						case 106:
							MoxiActivity.handleLaunchIntent(MoxiActivity.this);
							break;
					}
				} else if (status == 3) {
					finish();
				} else {
					if (requestCode == 105) {
						AppUtils.showAlert(
								com.velbetro.sayhi.R.string.err_camera_forbidden,
								MoxiActivity.this
						);
					} else if (requestCode == 106) {
						AppUtils.showAlert(
								com.velbetro.sayhi.R.string.err_mic_forbidden,
								MoxiActivity.this
						);
					}
					finish();
				}
			}

			@Override
			public String getExplanation(int requestCode) {
				if (requestCode == 105) {
					return getString(R.string.permission_camera_explain);
				} else if (requestCode == 106) {
					return getString(R.string.permission_audio_camera_set_in_settings);
				}
				return "";
			}

			@Override
			public String getSettingsMessage(int requestCode) {
				if (requestCode == 105) {
					return getString(R.string.permission_audio_camera_set_in_settings);
				} else if (requestCode == 106) {
					return getString(R.string.permission_audio_camera_set_in_settings);
				}
				return "";
			}
		});
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// The item id 1 is not checked later: onOptionsItemSelected shows the terms dialog for any
		// item.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.terms);
		return true;
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both HOME and BACK finish with a fade-out and consume the event, so neither reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
								   Intent intent) {
		// Request 119 is the chat started by openChat, and request 2 also finishes. Other codes
		// are offered to the permission helper first, then to the default handler.
		if (requestCode == 119 || requestCode == 2) {
			finish();
		} else if (permissionHelper == null || !permissionHelper.handleActivityResult(requestCode)) {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// setCancelable(false) means the dialog closes only through the agree or disagree
		// listener.
		new AlertDialog.Builder(MoxiActivity.this)
				.setTitle(getString(R.string.terms))
				.setMessage(R.string.terms_in_detail)
				.setCancelable(false)
				.setPositiveButton(R.string.agree, new TermsAcceptListener(this))
				.setNegativeButton(R.string.disagree, new TermsDeclineListener(this, 0)).create().show();
		return true;
	}

	@Override
	protected final void onPause() {
		super.onPause();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected final void onResume() {
		super.onResume();
	}

	@Override
	protected final void onStart() {
		super.onStart();

		// Registered in onStart and unregistered in onStop, so call events are handled only while
		// the activity is started. The pair must stay balanced, because unregistering a receiver
		// that is not registered throws.
		ContextCompat.registerReceiver(this, callReceiver, callFilter, ContextCompat.RECEIVER_EXPORTED);
	}

	@Override
	protected final void onStop() {
		super.onStop();

		unregisterReceiver(callReceiver);
	}

	/**
	 * Reached after the microphone grant. It copies the extras into static config, then opens a
	 * chat directly when "chrl.dt5" is present, or otherwise starts a call request on a new
	 * thread.
	 */
	private static void handleLaunchIntent(final MoxiActivity me) {
		Intent intent = me.launchIntent;
		ServerInfo.address = intent.getStringExtra("chrl.dt6");

		if (intent.hasExtra("chrl.dt9")) {
			Credentials.token = intent.getStringExtra("chrl.dt9");
		}

		if (intent.hasExtra("chrl.dt10")) {
			String str = intent.getStringExtra("chrl.dt10");
			// "chrl.dt10" is "<userId>,<token>": "42,abc" gives userId "42" and sessionToken
			// "abc". A value with no comma makes substring throw, and nothing here catches it.
			int i = str.indexOf(",");
			AppConfig.userId = str.substring(0, i);
			AppConfig.sessionToken = str.substring(i + 1);
			SessionStore.save(me, AppConfig.userId);
		}

		if (intent.hasExtra("chrl.dt11")) {
			AppConfig.loginTime = intent.getLongExtra("chrl.dt11", 0);
		}

		if (intent.hasExtra("chrl.dt3")) {
			String matchHash = null;
			try {
				matchHash = intent.getStringExtra("chrl.dt3");
			} catch (Exception ignore) {}

			// A "chrl.dt3" extra that is null or not a string ends the activity with a hint toast.
			if (matchHash == null) {
				AppUtils.showToast(R.string.hint_launch_alone, me);
				me.finish();
				return;
			}
			// the call target comes as "<id>_<key>"
			int underscore = matchHash.indexOf("_");
			// For example, "17_k9" gives matchId "17", matchKey "k9" and matchName "sayhi_17".
			String matchId = matchHash.substring(0, underscore);
			String matchKey = matchHash.substring(underscore + 1);
			final boolean isVideo = Boolean.valueOf(intent.getStringExtra("chrl.dt4"));

			final String matchName = "sayhi_" + matchId;

			MatchInfo match = new MatchInfo(matchName, matchKey, 2);
			match.setState(1L);
			String str;
			try {
				// "chrl.dt8" is "<userName>,<name>". "Ann,Bob" sets userName "Ann" and replaces
				// match.name with "Bob". Parse errors are only printed, so the call goes on with
				// the earlier name.
				if (intent.hasExtra("chrl.dt8")) {
					str = intent.getStringExtra("chrl.dt8");
					underscore = str.indexOf(",");
					AppConfig.userName = str.substring(0, underscore);
					str = str.substring(underscore + 1);
					if (!match.name.equals(str)) {
						match.name = str;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Test mode is on only when "chrl.dt7" is present and reads "true".
			final boolean actAsTest = intent.hasExtra("chrl.dt7") ? Boolean.valueOf(intent.getStringExtra("chrl.dt7")) : false;

			if (intent.hasExtra("chrl.dt5")) {
				str = intent.getStringExtra("chrl.dt5");
				// The chat id is the fourth comma-separated field of "chrl.dt5"; with fewer fields
				// the index throws. This path opens the chat without any network request.
				String[] sa = str.split(",");
				String chatId = sa[3];
				me.openChat(matchKey, match.name, chatId, isVideo, actAsTest);
			} else {
				DownloadManager.show(me);
				new Thread(new CallRequestTask(
						me,
						matchId,
						actAsTest,
						isVideo,
						matchKey,
						matchName,
						match)).start();
			}
		}
	}

	/**
	 * The result of execute() is needed before any UI step, and each UI step is posted with
	 * runOnUiThread, so this method can run on the thread started in handleLaunchIntent. The mode
	 * letter is "q" for test, "v" for video and "a" for audio. Status 0 opens the chat with the
	 * response's "d" value, 203 and 204 post their own tasks, and anything else posts a failure.
	 */
	public static void startCall(final MoxiActivity me, final String matchHash,
								  final boolean actAsTest, final boolean isVideo,
								  final String matchKey, final MatchInfo match) {
		try {
			String timestamp = "" + System.currentTimeMillis();
			BuddyListObserver callHttp;
			callHttp = new BuddyListObserver(matchHash, timestamp,
					actAsTest ? "q" : (isVideo ? "v" : "a"));

			int status = callHttp.execute();
			// The progress is hidden before any status is dispatched; the catch below hides it
			// too, so no path leaves it showing.
			me.runOnUiThread(new ProgressHideTask());
			if (status == 203) {
				me.runOnUiThread(new CallStatusTask(me, 1));
			} else if (status == 0) {
				String str = callHttp.response.getString("d");
				me.openChat(matchKey, match.name, str, isVideo, actAsTest);
			} else if (status == 204) {
				me.runOnUiThread(new ItemClickListener(me, 1));
			} else {
				me.runOnUiThread(new CallFailedTask(me));
			}
		} catch (Exception e) {
			e.printStackTrace();
			me.runOnUiThread(new ProgressHideTask());
			me.runOnUiThread(new CallFailedTask(me));
		}
	}
}//MoxiActivity
