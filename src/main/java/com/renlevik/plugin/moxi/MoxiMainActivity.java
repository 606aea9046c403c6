/*
 * Hosts the match menu. onCreate loads the native libraries, then handles launch data in one of
 * two ways. A launch carrying user data stores it in static config and in persistent settings,
 * then either starts a match chosen by the intent action or shows the main layout with a panel
 * index taken from the referrer. A launch without that data restores a saved user and shows the
 * main layout. startMatch dispatches three match flows. fromCall decides whether a cancelled hint
 * or the return of request 1 finishes this activity. MoxiActivity also uses loadNativeLibs.
 */
package com.renlevik.plugin.moxi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.velbetro.sayhi.moxi_app.R;

import common.utils.AppUtils;
import common.utils.NavigationUtils;

import component.AhaLauncher;
import component.MainThreadEvent;

import core.AppConfig;
import core.CallState;

import feature.AlohaLauncher;

import loader.LibraryLoader;

import locale.LanguageHelper;

import net.Credentials;
import net.ServerInfo;

import plugin.DialogButtonListener;
import plugin.DialogCancelListener;
import plugin.MainActivityTask;
import plugin.MatchPanel;
import plugin.MatchSettings;
import plugin.SessionStore;

public class MoxiMainActivity extends AppCompatActivity implements View.OnClickListener {
	public static final int DEFAULT_MODE = 0;

	/**
	 * True only when one of the three match actions opened the activity, so finishing after the
	 * match ends applies only to those launches.
	 */
	private boolean fromCall;
	/**
	 * Created only in setupViews; the direct match paths leave it null, which is why
	 * updateMatchPanel checks for null.
	 */
	private MatchPanel matchPanel;

	public static void readMatchPanel(MoxiMainActivity activity) {
		MatchPanel panel = activity.matchPanel;
	}

	/**
	 * Needs the content view set first, since it looks up views by id. An avatar failure is
	 * printed and skipped, so the panel and buttons stay wired.
	 */
	private void setupViews(final int currentMatch) {
		findViewById(R.id.bt_start_aha).setOnClickListener(this);

		findViewById(R.id.bt_start_aloha).setOnClickListener(this);

		matchPanel = new MatchPanel(this, currentMatch);

		try {
			ImageView iv = (ImageView) findViewById(R.id.iv_avatar);
			new MainThreadEvent().loadAvatar(this, iv, true);
			iv.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index 0 shows the hint dialog until MatchSettings records it as shown. The anonymous
	 * DialogInterface handed to both dialog listeners carries the outcomes: cancel finishes only
	 * for fromCall launches, and dismiss marks the hint shown and starts the match.
	 */
	private void startMatch(final int index) {
		if (index == 0) {
			if (MatchSettings.needsMatchHint(this)) {
				DialogInterface listener = new DialogInterface() {
					@Override
					public final void cancel() {
						if (isFromCall()) {
							finish();
						}
					}

					@Override
					public final void dismiss() {
						MoxiMainActivity me = MoxiMainActivity.this;
						MatchSettings.setMatchHintShown(me);
						new AhaLauncher().start(me);
					}
				};

				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final View theView = LayoutInflater.from(this).inflate(R.layout.dialog_match_hint, null, false);
				builder.setView(theView);
				builder.setOnCancelListener(new DialogCancelListener(listener));

				final AlertDialog dialog = builder.create();
				theView.findViewById(android.R.id.button1).setOnClickListener(new DialogButtonListener(dialog, listener));
				dialog.show();
			} else {
				new AhaLauncher().start(this);
			}
		} else if (index == 1) {
			new AlohaLauncher().start(this);
		} else if (index == 2) {
			// the brain battle's match, opened as the other two games: its result comes back as request 1
			startActivityForResult(new Intent(this, live.brainbattle.MatchFlipActivityApp.class), 1);
		}
	}

	private boolean isFromCall() {
		return this.fromCall;
	}

	@Override
	protected final void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		LanguageHelper.apply(this);
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
								   Intent data) {
		// Only request 1 is handled here. It resets the call state and finishes for fromCall
		// launches, and does nothing otherwise.
		if (requestCode == 1) {
			if (fromCall) {
				CallState.reset();
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.bt_start_aha:
				startMatch(DEFAULT_MODE);
				break;

			case R.id.bt_start_aloha:
				startMatch(1);
				break;

			default:
				break;
		}
	}

	@Override
	public final void addMenuProvider(MenuProvider provider, LifecycleOwner lifecycleOwner, Lifecycle.State state) {
		super.addMenuProvider(provider, lifecycleOwner, state);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		plugin.ConnectListener.register(plugin.ConnectListener.from(getApplicationContext()));

		try {
			loadNativeLibs(this);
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

		Intent intent = getIntent();
		// Only a non-empty "chrl.dt10" copies the remaining extras and saves them. A missing or
		// empty value still overwrites AppConfig.userId before the check.
		if (intent != null && intent.hasExtra("chrl.dt9")) {
			final String action = intent.getAction() != null ? intent.getAction() : "";
			final int currentMatch = MatchSettings.currentMatch;

			final String str = intent.getStringExtra("chrl.dt10");
			AppConfig.userId = str;
			if (str != null && str.length() > 0) {
				AppConfig.userType = intent.getIntExtra("chrl.dt2", 0);
				AppConfig.sessionToken = intent.getStringExtra("chrl.dt3");
				AppConfig.userLevel = intent.getIntExtra("chrl.dt4", 0);
				Credentials.token = intent.getStringExtra("chrl.dt5");
				ServerInfo.address = intent.getStringExtra("chrl.dt6");
				AppConfig.userName = intent.getStringExtra("chrl.dt8");
				AppConfig.userProfile = intent.getStringExtra("chrl.dt9");
				AppConfig.userFlags = intent.getIntExtra("chrl.dt7", 0);
				AppConfig.loginTime = intent.getLongExtra("chrl.dt11", 0);

				SessionStore.save(this, str);
				MatchSettings.saveUser(
						this,
						str,
						AppConfig.userType,
						AppConfig.sessionToken,
						AppConfig.userLevel,
						Credentials.token,
						ServerInfo.address,
						AppConfig.userName,
						AppConfig.userProfile,
						AppConfig.userFlags,
						AppConfig.loginTime
				);
			}

			// Any other action sets no content view and starts no match.
			if (action.equals("com.renlevik.plugin.moxi.n")) {
				fromCall = true;
				startMatch(0);
			} else if (action.equals("com.renlevik.plugin.moxi.alohanow")) {
				fromCall = true;
				startMatch(1);
			} else if (action.equals("com.renlevik.plugin.moxi.brainbattle")) {
				fromCall = true;
				startMatch(2);
			} else if (action.equals("com.renlevik.plugin.moxi.history")) {
				fromCall = false;
				setContentView(R.layout.moxi_main);

				// The panel index defaults to 0, and the three known referrer strings map to 1, 2
				// and 3.
				int referrerVal = DEFAULT_MODE;
				final String referrerStr = intent.getStringExtra(Intent.EXTRA_REFERRER);
				if (TextUtils.equals(referrerStr, "live.aha.n")) {
					referrerVal = 1;
				} else if (TextUtils.equals(referrerStr, "live.alohanow")) {
					referrerVal = 2;
				} else if (TextUtils.equals(referrerStr, "live.brainbattle")) {
					referrerVal = 3;
				}

				setupViews(referrerVal);

				matchPanel.refresh();
			}
		} else {
			// Without launch data, the saved user is restored, or the activity toasts and
			// finishes. MainActivityTask is posted in both cases.
			if (MatchSettings.loadUser(this)) {
				fromCall = false;

				setContentView(R.layout.moxi_main);

				setupViews(DEFAULT_MODE);

			} else {
				AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, this);
				finish();
			}

			NavigationUtils.post(this, new MainActivityTask(this, 0), 3);
		}
	}

	public final void updateMatchPanel(final int index, final boolean added) {
		if (matchPanel != null) {
			matchPanel.update(index, added);
		}
	}

	/**
	 * The first library is required, and its UnsatisfiedLinkError reaches the callers, who toast
	 * and finish. The other three are optional: a failure stops loading the rest of them without
	 * any error.
	 */
	public static void loadNativeLibs(Context context) {
		LibraryLoader.load(context, "jingle_peerconnection_so");
		try {
			LibraryLoader.load(context, "c++_shared");
			LibraryLoader.load(context, "boringssl.cr");
			LibraryLoader.load(context, "protobuf_lite.cr");
		} catch (UnsatisfiedLinkError ignore) {
		}
	}
}
