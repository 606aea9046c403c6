/*
 * Builds a settings screen from a preferences XML resource and keeps it in step with the app's
 * stored options. setupPreferences fills in the initial summaries and checkbox states, then
 * registers this activity as the change listener. onPreferenceChange sends each changed key to
 * ChatNotifier or AppPrefs. A receiver registered from onStart to onStop turns three app
 * broadcasts into an error view, a dialog or a message. onCreateDialog builds the numbered dialogs
 * that showDialog asks for.
 */
package com.velbetro.sayhi;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.chatview.ViewHelper;

import app.dialog.DialogFactory;
import common.utils.AppUtils;
import common.utils.Navigator;

import me.imid.swipebacklayout.lib.app.SwipeBackPreferenceActivity;

public class SettingsActivity extends SwipeBackPreferenceActivity implements
        Preference.OnPreferenceChangeListener {

	private final static String TAG = "SettingsActivity";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code other than 1501 or 1502, and any unhandled result code, falls through
		// to the default handling.
		if (requestCode == 1501) {
			if (resultCode == RESULT_OK) {
				// Another screen may have changed the silent period, so the summary is rebuilt
				// from AppPrefs.
				updateSilentPeriodSummary();
			} else {

				super.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 1502) {
			// Result 1 is passed back to this screen's caller and closes it. Result 167 replays a
			// click on "pre_feedback" through onPreferenceTreeClick, so it reaches the same click
			// handler as a real tap. That call casts "pre_total" to PreferenceScreen.
			if (resultCode == 1) {
				setResult(1);
				finish();
			} else if (resultCode == 167) {
				Preference p = findPreference("pre_feedback");

				onPreferenceTreeClick((PreferenceScreen) findPreference("pre_total"), p);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide direction is mirrored for right-to-left layouts, so the exit animation runs
		// the opposite way to the reading direction.
		if (AppUtils.isRtlLayout(this)) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		ThemeUtils.applyViewTint(findViewById(R.id.layout_actionbar));
		final ListView listView = (ListView) findViewById(android.R.id.list);
		ThemeUtils.applyBackgroundColor(listView);
		ThemeUtils.applySelectorTint(listView);
		ThemeUtils.applyWindowBackground(findViewById(R.id.layout_total));
		// If inflating or wiring fails, the error is only logged and the screen stays open with
		// whatever was set up before the failure.
		try {
			addPreferencesFromResource(R.xml.preferences);
			setupPreferences(this);
		} catch (final Exception e) {
			Log.e(TAG, "ERROR applyTheme here!!!");
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The one-argument form delegates to the two-argument version with no arguments, so both
		// entry points share one switch.
		return onCreateDialog(id, null);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		IMWrap.getInstance();
		String key = preference.getKey();

		if (key.equals("pre_sound")) { // update summary in "Notification
			// sound" preference
			String uriStr = (String) newValue;
			// If the URI resolves to no ringtone, the summary shows "None", but the URI is still
			// passed on to ChatNotifier.
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(uriStr));
			if (ringtone != null) {
				preference.setSummary(ringtone.getTitle(this));
			} else {
				preference.setSummary("None");
			}
			ChatNotifier.setRingtone(uriStr);
		} else if (key.equals("pre_vibrate")) {
			Boolean useVibrate = (Boolean) newValue;
			ChatNotifier.setVibrateEnabled(useVibrate);
			// Turning vibration on triggers a sample vibration at once.
			if (useVibrate) AppUtils.vibrate3(this);
		} else if (key.equals("pre_led_color")) {
			// The list value is hex text. For example, "FF0000" parses to 0xFF0000, which
			// getColorNameRes maps to R.string.red.
			int colorValue = Integer.parseInt((String) newValue, 16);
			IMWrap bud = IMWrap.getInstance();
			preference.setSummary(getColorNameRes(colorValue));
			// The summary is always updated, but the colour is stored only when a IMWrap
			// instance exists.
			if (bud != null) {
				ChatNotifier.setLedColor(colorValue);
			}
		} else if (key.equals("pre_display_icon")) {
			Boolean displayIcon = (Boolean) newValue;
			ChatNotifier.setDisplayIcon(displayIcon);
			// Turning the icon off cancels the notification whose id is R.string.app_name.
			if (displayIcon) {
				ChatNotifier.showAppIcon(this);
			} else {
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(R.string.app_name);
			}
		} else if (key.equals("pre_hide_keyboard")) {
			Boolean hideKeyboard = (Boolean) newValue;
			AppPrefs.setHideKeyboard(hideKeyboard);

			String msg = new StringBuilder("key:")
			.append(key)
			.append(" new value:")
			.append(hideKeyboard)
			.append(" opt:")
			.append(AppPrefs.isHideKeyboard())
			.toString();

		} else if (key.equals("pre_show_typing")) {
			Boolean showTyping = (Boolean) newValue;
			AppPrefs.setShowTyping(showTyping);
		} else if (key.equals("pre_notify")) {
			AppPrefs.setExitClearLoc(this, (Boolean) newValue);

		} else if (key.equals("pre_disable_broadcast")) {
			ChatNotifier.setDisableBroadcast((Boolean) newValue);
		} else if (key.equals("pre_reduce_points_auto")) {
			// The checkbox is stored inverted: checking it sets the already-shown flag to false.
			// setupPreferences applies the same inversion when it reads the flag.
			AppPrefs.setAlreadyShown(this, !((Boolean) newValue).booleanValue());
		} else if (key.equals("pre_bonus_notification")) {
			ChatNotifier.setBonusNotification((Boolean) newValue);
		}
		// Returning true for every key lets the framework persist each new value.
		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Every click goes to SettingsNewActivity's handler first, then to the framework's default
		// handling.
		SettingsNewActivity.handlePreferenceClick(this, preference);
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering in onStart pairs with unregistering in onStop, so the receiver is registered
		// only while the activity is started. Not exported means only broadcasts from this app
		// reach it.
		androidx.core.content.ContextCompat.registerReceiver(this, settingsReceiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(settingsReceiver);
	}

	private static int getColorNameRes(int colorValue) {

		// Only five exact RGB values have their own names. Any other value, for example 0x0000FF
		// or 0x123456, is labelled blue.
		switch (colorValue) {
		case 0xFF0000:
			return R.string.red;
		case 0x00FF00:
			return R.string.green;
		case 0xFF00FF:
			return R.string.magenta;
		case 0xFFFF00:
			return R.string.yellow;
		case 0x00FFFF:
			return R.string.cyan;
		default:
			return R.string.blue;
		}
	}

	private void setupPreferences(SettingsActivity settingsActivity) {

		ListPreference ledColor = (ListPreference) settingsActivity
		.findPreference("pre_led_color");

		// The stored value is read as hex, the same way onPreferenceChange reads it, so the first
		// summary matches later updates.
		int digits = Integer.parseInt(ledColor.getValue(), 16);
		ledColor.setSummary(getColorNameRes(digits));
		ledColor.setOnPreferenceChangeListener(this);

		{
			RingtonePreference defPreference = (RingtonePreference) settingsActivity
			.findPreference("pre_sound");

			try {
				defPreference.setOnPreferenceChangeListener(this);

				// With no stored value, the system's default notification sound URI is used for
				// the summary.
				String uriStr = defPreference.getSharedPreferences().getString(
						"pre_sound",
						Settings.System.DEFAULT_NOTIFICATION_URI
						.toString());

				if (uriStr != null) {
					Uri notifyuri = Uri.parse(uriStr);
					if (notifyuri != null) {
						Ringtone ringtone = RingtoneManager.getRingtone(this,
								notifyuri);
						// A ringtone without a title leaves the summary empty, and any exception
						// here is only logged.
						if (ringtone != null && ringtone.getTitle(this) != null) {
							defPreference.setSummary(ringtone.getTitle(this));
						} else {
							defPreference.setSummary("");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		((CheckBoxPreference) settingsActivity.findPreference("pre_vibrate"))
		.setOnPreferenceChangeListener(this);

		((CheckBoxPreference) settingsActivity.findPreference("pre_show_typing"))
		.setOnPreferenceChangeListener(this);

		((CheckBoxPreference) settingsActivity.findPreference("pre_display_icon"))
		.setOnPreferenceChangeListener(this);

		((CheckBoxPreference) settingsActivity.findPreference("pre_hide_keyboard"))
		.setOnPreferenceChangeListener(this);

		CheckBoxPreference cbNotify = (CheckBoxPreference) settingsActivity
		.findPreference("pre_notify");
		cbNotify.setOnPreferenceChangeListener(this);
		// The checkbox is forced to match the value in AppPrefs, which may differ from what the
		// preference itself persisted.
		boolean c = AppPrefs.isExitClearLoc(this);
		if (c != cbNotify.isChecked()) cbNotify.setChecked(c);

		updateSilentPeriodSummary();

		((CheckBoxPreference) settingsActivity.findPreference("pre_disable_broadcast"))
		.setOnPreferenceChangeListener(this);
		CheckBoxPreference r = (CheckBoxPreference) settingsActivity
		.findPreference("pre_reduce_points_auto");
		// The check state is the inverse of AppPrefs.isAlreadyShown, mirroring the inversion in
		// onPreferenceChange.
		r.setChecked(!AppPrefs.isAlreadyShown(this));
		r.setOnPreferenceChangeListener(this);

		((CheckBoxPreference) settingsActivity.findPreference("pre_bonus_notification"))
		.setOnPreferenceChangeListener(this);

		// The on-screen back button closes the screen with a transition, separately from
		// onBackPressed.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Navigator.finishWithTransition(SettingsActivity.this,false);
			}
		});
	}

	private void updateSilentPeriodSummary() {
		PreferenceScreen silentPeriodPreference = (PreferenceScreen) findPreference("pre_silent_period");

		// A null array clears the summary. Otherwise four numbers are printed as "a:b - c:d", each
		// padded to two digits. For example, {9, 5, 22, 30} gives "09:05 - 22:30". Values of 100
		// or more are printed unchanged.
		int[] period = AppPrefs.getPreferredColor(this);
		if (period != null) {
			StringBuilder silentBuilder = new StringBuilder();
			if (period[0] < 10) silentBuilder.append('0');
			silentBuilder.append(period[0]).append(':');
			if (period[1] < 10) silentBuilder.append('0');
			silentBuilder.append(period[1]).append(" - ");
			if (period[2] < 10) silentBuilder.append('0');
			silentBuilder.append(period[2]).append(':');
			if (period[3] < 10) silentBuilder.append('0');
			silentBuilder.append(period[3]);
			silentPeriodPreference.setSummary(silentBuilder.toString());
		} else {
			silentPeriodPreference.setSummary("");
		}
	}

	/**
	 * The filter is static and shared by every instance. It lists the three actions that
	 * settingsReceiver tests for.
	 */
	private final static IntentFilter intentFilter;

	static {
		intentFilter = new IntentFilter();
		intentFilter.addAction("chrl.aem"); //$NON-NLS-1$
		intentFilter.addAction("chrl.veremsent"); //$NON-NLS-1$
		intentFilter.addAction("chrl.acsm"); //$NON-NLS-1$
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		AlertDialog dialog;

		AlertDialog.Builder builder;
		// Ids 2 and 1934 build dialogs here, and 1933 and 1937 come from DialogFactory. Id 1940
		// starts an activity instead and returns null, as every unknown id does.
		switch (id) {
		case 2:
			builder = new AlertDialog.Builder(
					this);
			builder.setTitle(R.string.select_country_code);
			builder.setItems(R.array.entryvalues_country_code,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						CharSequence[] countryCodes = getResources()
						.getStringArray(R.array.entryvalues_country_code);

						// The chosen index reads the same array that supplied the list items, so
						// it always matches the code the user tapped.
						String newCountryCode = countryCodes[which].toString();

						MyLocation myLoc = IMWrap.getInstance()
						.getMyLocation();
						MyLocation newloc;
						// With no current location, the new one gets -1 coordinates and empty
						// address and info. Otherwise the existing position is kept and only the
						// country code changes.
						if (myLoc == null) {
							newloc = new MyLocation(-1, -1, newCountryCode,
									"", "");

						} else {
							newloc = new MyLocation(myLoc.latitude,
									myLoc.longitude, newCountryCode,
									myLoc.address, myLoc.info);
						}
						IMWrap.getInstance().setNewLocation(newloc);
					} catch (Exception e) {
						Log.e(TAG, "ERROR in getCountryCode list");
					}

				}
			});

			dialog = builder.create();

			return dialog;
		case 1934:
			builder = new AlertDialog.Builder(
					this);
			builder.setMessage(R.string.verification_email_sent);

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Gmail's conversation list is opened by its explicit class name, and the
						// screen closes only if that start succeeds.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setClassName("com.google.android.gm",
						"com.google.android.gm.ConversationListActivity");
						startActivity(i);
						finish();
					} catch (Exception e) {
						Log.e(TAG, "ERROR in launch gmail app");
						// The fallback starts the launch intent of "com.android.email". If that
						// also fails, the error is logged and the dialog simply closes.
						try {
							Intent i = getPackageManager()
							.getLaunchIntentForPackage(
							"com.android.email");
							startActivity(i);
						} catch (Exception e2) {
							Log.e(TAG, "ERROR in launch standard email!!");
						}
					}
				}
			});
			dialog = builder.create();

			return dialog;
		case 1933:
			return DialogFactory.createBindEmailDialog(this);
		case 1937:
			return DialogFactory.createAlreadyBoundDialog(this,
					SettingsNewActivity.dialogText);
		case 1940:
			// Id 1940 opens SelectBuddyActivity and returns null, so no dialog is shown.
			startActivity(new Intent(this, SelectBuddyActivity.class));
			break;
		default:
			break;
		}
		return null;
	}

	private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// The receiver is an inner object, so it acts on the enclosing activity rather
				// than on the Context it is given.
				final SettingsActivity settingsActivity = SettingsActivity.this;
				// A missing action or any other failure in this block is caught and logged, so a
				// bad broadcast cannot crash the screen.
				if (action.equals("chrl.aem")) {
					ViewHelper.showErrorFromIntent(settingsActivity, intent);
				} else if (action.equals("chrl.veremsent")) {
					// showDialog creates dialog 1934 through onCreateDialog the first time and
					// reuses it after that.
					settingsActivity.showDialog(1934);
				} else if (action.equals("chrl.acsm")) {
					// The text shown comes from the intent's "chrl.dt" extra.
					AppUtils.showLongMessage(settingsActivity, intent
					.getStringExtra("chrl.dt"));
				}
			} catch (Exception e) {
				Log.e(TAG, "ERROR in onReceive");
				e.printStackTrace();
			}
		}

	};
}
