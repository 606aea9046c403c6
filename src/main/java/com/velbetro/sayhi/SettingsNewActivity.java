/*
 * Hosts the app's settings screen: an activity with a toolbar embeds a preference fragment whose
 * change and click callbacks go to two static handlers. Those handlers write values to AppPrefs or
 * ChatNotifier, or open dialogs, activities or background threads. Numbered dialogs requested
 * through showDialog are built in onCreateDialog. Results from the silent-period and account
 * screens return through onActivityResult, which can refresh a summary, finish with a result, or
 * replay the feedback click. While the activity is started, a receiver for three app-internal
 * actions shows an error, a confirmation dialog or a long message.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.util.Logger;
import app.dialog.DialogFactory;
import common.customview.CustomAlertBuilder;
import common.utils.AppUtils;
import common.utils.Navigator;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.profile.SilentPeriodActivity;
import com.velbetro.sayhi.chatview.ViewHelper;

@SuppressLint("NewApi")
public class SettingsNewActivity extends SwipeActionBarActivity {


    /**
     * Loads R.xml.preferences, seeds summaries and checkbox states, and passes the changes and
     * clicks it listens for to the outer class's static handlers, which only need an Activity to
     * work.
     */
    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {



        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The framework saves the new value only when this returns true;
            // handlePreferenceChange returns true in every branch, so no change is ever rejected.
            return handlePreferenceChange(getActivity(), preference, newValue);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // The click is handled first for its side effects, then the superclass's default
            // handling still runs and its result is reported.
            SettingsNewActivity.handlePreferenceClick(getActivity(), preference);
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }





        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every lookup below goes through the "pre_total" screen, so each key must exist there
            // with the cast type; otherwise the cast or a null dereference throws during creation.
            addPreferencesFromResource(R.xml.preferences);
            final Activity activity = getActivity();

            PreferenceScreen ps = (PreferenceScreen) findPreference("pre_total");
            final ListPreference listLedColor = (ListPreference) ps.findPreference("pre_led_color");
            // The stored value is a hex string: "FF0000" parses to 0xFF0000 and shows
            // R.string.red, while any value outside the six known colors shows blue. A null or
            // non-hex value makes parseInt throw.
            listLedColor.setSummary(getColorNameResId(Integer.parseInt(listLedColor.getValue(),16)));

            listLedColor.setOnPreferenceChangeListener(this);
            RingtonePreference rp = (RingtonePreference) ps.findPreference("pre_sound");
            // Reads the saved ringtone URI, falling back to the system default notification URI
            // when none is saved, and shows that ringtone's title. When no Ringtone or title is
            // found the summary is empty; any exception is printed and creation continues.
            try {
                rp.setOnPreferenceChangeListener(this);
                SharedPreferences configPrefs = rp.getSharedPreferences();
                String str = configPrefs.getString("pre_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                if (str!=null) {
                    Uri uri = Uri.parse(str);
                    if (uri!=null) {
                        Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
                        if (ringtone != null && ringtone.getTitle(activity)!=null) {
                            rp.setSummary(ringtone.getTitle(activity));
                        }
                        else rp.setSummary("");
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            CheckBoxPreference checkBox = (CheckBoxPreference) ps.findPreference("pre_vibrate");
            checkBox.setOnPreferenceChangeListener(this);

            checkBox = (CheckBoxPreference) ps.findPreference("pre_show_typing");
            checkBox.setOnPreferenceChangeListener(this);

            checkBox = (CheckBoxPreference) ps.findPreference("pre_display_icon");
            checkBox.setOnPreferenceChangeListener(this);

            checkBox = (CheckBoxPreference) ps.findPreference("pre_hide_keyboard");
            checkBox.setOnPreferenceChangeListener(this);

            checkBox = (CheckBoxPreference) ps.findPreference("pre_notify");
            checkBox.setOnPreferenceChangeListener(this);
            // The checkbox is forced to match AppPrefs.isExitClearLoc rather than its own stored
            // value, and the change handler writes back through AppPrefs.setExitClearLoc, keeping
            // the two in step.
            final boolean isOn = AppPrefs.isExitClearLoc(activity);
            if (isOn != checkBox.isChecked()) {
                checkBox.setChecked(isOn);
            }

            // Fills the silent-period summary now; onActivityResult refreshes it after
            // SilentPeriodActivity returns RESULT_OK.
            updateSilentPeriodSummary(activity, (PreferenceScreen)ps.findPreference("pre_silent_period"));

            checkBox = (CheckBoxPreference) ps.findPreference("pre_disable_broadcast");
            checkBox.setOnPreferenceChangeListener(this);

             checkBox = (CheckBoxPreference)ps.findPreference("pre_reduce_points_auto");
            // Shown inverted: checked means AppPrefs.isAlreadyShown is false. The change handler
            // stores the negation, so checking the box calls setAlreadyShown(false).
            checkBox.setChecked(!AppPrefs.isAlreadyShown(activity));
            checkBox.setOnPreferenceChangeListener(this);

            checkBox = (CheckBoxPreference)ps.findPreference("pre_bonus_notification");
            checkBox.setOnPreferenceChangeListener(this);
        }

    }

    /**
     * Reacts only to the three actions added to actionFilter. A null action makes equals throw
     * inside the try, and that exception, like any other here, is only logged.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String act = intent.getAction();
                if (act.equals("chrl.aem")) {
                    ViewHelper.showErrorFromIntent(SettingsNewActivity.this, intent);
                } else if (act.equals("chrl.veremsent")) {
                    // Shows managed dialog 1934, which onCreateDialog builds with the verification
                    // message and a button that opens a mail app.
                    SettingsNewActivity.this.showDialog(1934);
                } else if (act.equals("chrl.acsm")) {
                    AppUtils.showLongMessage(
                            SettingsNewActivity.this,
                            intent.getStringExtra("chrl.dt")
                    );
                }
            } catch (Exception e) {
                Log.e("SettingsActivity", "ERROR in onReceive");
                e.printStackTrace();
            }
        }
    };

    /**
     * Assigned in onCreate before the fragment is committed; onActivityResult looks up preferences
     * through it, so it must be set first.
     */
    private SettingsFragment preferenceFragment;
    /**
     * Read by onCreateDialog for dialog 1937. Activity caches a managed dialog after it is first
     * created, so only the value present at that first showDialog call is used.
     */
    public static String dialogText;

    /**
     * Built in the instance initializer below and paired with actionReceiver in onStart.
     */
    private final IntentFilter actionFilter;

    {
        IntentFilter f = new IntentFilter();
        f.addAction("chrl.aem");
        f.addAction("chrl.veremsent");
        f.addAction("chrl.acsm");
        actionFilter = f;
    }

    /**
     * Applies one change by key. newValue is cast to String for the ringtone and LED list and to
     * Boolean for the checkboxes, then stored in ChatNotifier or AppPrefs. Unknown keys fall
     * through, and the method still returns true.
     */
    public static boolean handlePreferenceChange(Activity activity, Preference preference, Object newValue) {
        IMWrap bm = IMWrap.getInstance();
        final String key = preference.getKey();
        if (key.equals("pre_sound")) {
            final String value = (String) newValue;
            // When RingtoneManager returns no Ringtone for the parsed value, the summary reads
            // "None"; ChatNotifier receives the value either way.
            final Ringtone ringtone = RingtoneManager.getRingtone(activity, Uri.parse(value));
            if (ringtone!=null) {
                preference.setSummary(ringtone.getTitle(activity));
            }
            else preference.setSummary("None");
            ChatNotifier.setRingtone(value);
        } else if (key.equals("pre_vibrate")) {
            final Boolean v = (Boolean) newValue;
            ChatNotifier.setVibrateEnabled(v);
            // Vibrates as feedback only when the option is being turned on.
            if (v) AppUtils.vibrate3(activity);
        } else if (key.equals("pre_led_color")) {
            // Uses the same hex parsing as onCreate: "00FFFF" becomes 0x00FFFF and the summary
            // R.string.cyan.
            final int rgb = Integer.parseInt((String)newValue,16);
            bm = IMWrap.getInstance();
            preference.setSummary(getColorNameResId(rgb));
            // The LED color reaches ChatNotifier only when IMWrap.getInstance() is non-null;
            // the summary updates either way.
            if (bm!=null) {
                ChatNotifier.setLedColor(rgb);
            }
        } else if (key.equals("pre_display_icon")) {
            final Boolean v = (Boolean) newValue;
            ChatNotifier.setDisplayIcon(v);
            // Turning the option off cancels, through the system NotificationManager, the
            // notification posted under the id R.string.app_name.
            if (v) {
                ChatNotifier.showAppIcon(activity);
            } else {
                ((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(R.string.app_name);
            }

        } else if (key.equals("pre_hide_keyboard")) {
            final Boolean v = (Boolean) newValue;
            AppPrefs.setHideKeyboard(v);
            final String logText = "key:"+key+" new value:"+v+" opt:"+AppPrefs.isHideKeyboard();
        } else if (key.equals("pre_show_typing")) {
            final Boolean v = (Boolean) newValue;
            AppPrefs.setShowTyping(v);
        } else if (key.equals("pre_notify")) {
            AppPrefs.setExitClearLoc(activity, (Boolean) newValue);
        } else if (key.equals("pre_disable_broadcast")) {
            ChatNotifier.setDisableBroadcast((Boolean) newValue);
        } else if (key.equals("pre_reduce_points_auto")) {
            // Stored inverted, mirroring the checkbox set in onCreate: a checked value of true
            // stores false.
            AppPrefs.setAlreadyShown(activity, !(Boolean)newValue);
        }  else if (key.equals("pre_bonus_notification")) {
            ChatNotifier.setBonusNotification((Boolean)newValue);
        }
        return true;
    }

    /**
     * Maps a 24-bit RGB value to a color-name string resource. Any value outside the six listed,
     * such as 0xFFFFFF, maps to R.string.blue, the same as 0x0000FF.
     */
    private static int getColorNameResId(int rgb) {
        switch(rgb) {
            case 0x0000FF: return R.string.blue;
            case 0xFF0000: return R.string.red;
            case 0xFFFF00: return R.string.yellow;
            case 0x00FF00: return R.string.green;
            case 0xFF00FF: return R.string.magenta;
            case 0x00FFFF: return R.string.cyan;
            default: return R.string.blue;
        }
    }

    /**
     * Handles clicks by preference key, opening confirmation dialogs, managed dialogs by id, other
     * activities, a mail chooser or background threads. Keys not listed do nothing here.
     */
    public static void handlePreferenceClick(Activity activity, Preference preference) {

        final String key = preference.getKey();
        if (key.equals("pre_clear_history")) {
            // The yes and no buttons are wired to ClearHistoryClickListener and
            // ClearHistoryCancelListener, which decide what happens after the choice.
            final AlertDialog.Builder builder = new CustomAlertBuilder(activity,
                    1, false);
            builder.setTitle(R.string.title_nearby_action);
            builder.setMessage(R.string.title_clear_history);
            builder.setPositiveButton(R.string.yes, new ClearHistoryClickListener(activity));
            builder.setNegativeButton(R.string.no, new ClearHistoryCancelListener());
            builder.show();
        } else if (key.equals("pre_bind_email")) {
            IMWrap.getInstance();
            // Binding needs a live session, so offline users get a toast. Users whose login type
            // is not 1 and who lack the premium flag get bind-email dialog 1933. Everyone else
            // runs CheckVerifiedTask when Buddy.isVerifiedPro holds for ServiceStub.userType,
            // otherwise RegionCheckTask, each on a new thread so the click returns at once.
            if (!ServiceStub.isLoggedIn()) {
                AppUtils.showToast(activity, R.string.error_not_connected);
            } else {

                if (AppPrefs.getLoginType(activity)!=1 && !Buddy.isPremiumFlag(ServiceStub.userType)) {
                    activity.showDialog(1933);
                } else {
                   if (Buddy.isVerifiedPro(ServiceStub.userType)) {

                       new Thread(new CheckVerifiedTask(activity)).start();
                   } else {
                       new Thread(new RegionCheckTask(activity)).start();
                   }
                }
            }
        } else if (key.equals("pre_logout")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.logout_account);
            builder.setPositiveButton(R.string.yes, new LogoutClickListener(activity));
            builder.setNegativeButton(R.string.no,  new LogoutCancelListener());
            builder.create().show();
        } else if (key.equals("pre_block_list")) {
            // For id 1940, onCreateDialog starts SelectBuddyActivity and returns null, so no
            // dialog is cached and every click reaches it again.
            activity.showDialog(1940);
        } else if (key.equals("pre_select_country_code")) {
            // Dialog 2 is the country-code list built in onCreateDialog.
            activity.showDialog(2);
        } else if (key.equals("pre_feedback")) {
            // send email
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The subject carries the number from AppPrefs.getHiNo, and the "message/rfc822" type
            // passed to the chooser selects apps that handle mail messages.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.support_email) });
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Suggestions and Feedback ID:" + AppPrefs.getHiNo(activity));
            intent.setType("message/rfc822");
            activity.startActivity(Intent.createChooser(intent, "This is the chooser title"));



        } else if (key.equals("pre_help")) {
            ActivityHelper.openHelp(activity);
        } else if (key.equals("pre_silent_period")) {
            Intent intent = new Intent(activity, SilentPeriodActivity.class);
            // Request code 1501 is checked in onActivityResult to refresh the silent-period
            // summary.
            activity.startActivityForResult(intent, 1501);
        } else if (key.equals("pre_account")) {

            // A Logger.getVersionLevel() above 10 picks SettingsAccountNewActivity, otherwise
            // SettingsAccountActivity. Both start with request code 1502, whose result codes 1 and
            // 167 are handled in onActivityResult.
            var accountClass = Logger.getVersionLevel() > 10 ? SettingsAccountNewActivity.class : SettingsAccountActivity.class;

            Intent intent = new Intent(activity, accountClass);
            activity.startActivityForResult(intent,1502);
            Navigator.applySlideTransition(activity);
        } else if (key.equals("pre_message_settings")) {
            ActivityHelper.openPrivacy(activity);
        } else if (key.equals("pre_import_phone_contacts")) {
            ActivityHelper.openContactsFinder(activity);
        } else if (key.equals("pre_about")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.about);
            // Inflated with a null parent because the AlertDialog supplies the container through
            // setView.
            final View menu = activity.getLayoutInflater().inflate(R.layout.dialog_about, null);
            builder.setView(menu);
            final TextView tv = menu.findViewById(R.id.tv_about);
            final String content1 = activity.getString(R.string.about_content1);
            final String content2 = activity.getString(R.string.about_content2);
            final String aboutText = content1 + "\n" + content2 + "\n";
            final String terms = activity.getString(R.string.title_terms);
            tv.setText(aboutText);
            final TextView tv2 = menu.findViewById(R.id.tv_about2);
            final SpannableString termsSpan = new SpannableString(terms);
            // The span covers the whole terms string. LinkMovementMethod is what routes taps to a
            // ClickableSpan such as SafetyTipsSpan; without it the text shows but cannot be
            // clicked.
            termsSpan.setSpan(new SafetyTipsSpan(activity), 0, terms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv2.setText(termsSpan);
            tv2.setMovementMethod(LinkMovementMethod.getInstance());


            TextView privacyLink = menu.findViewById(R.id.tv_about3);
            setPrivacyLink(activity, privacyLink);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    /**
     * Formats the four ints from AppPrefs.getPreferredColor as a start and end time with
     * zero-padded fields: {9, 5, 22, 30} becomes "09:05 - 22:30". A null array clears the summary,
     * and an array shorter than four throws.
     */
    public static void updateSilentPeriodSummary(Activity activity, PreferenceScreen screen) {
        int []times = AppPrefs.getPreferredColor(activity);
        if (times!=null) {
            StringBuilder sb = new StringBuilder();
            if (times[0]<10) sb.append("0");
            sb.append(times[0]).append(":");
            if (times[1]<10) sb.append("0");
            sb.append(times[1]).append(" - ");

            if (times[2]<10) sb.append("0");
            sb.append(times[2]).append(":");

            if (times[3]<10) sb.append("0");
            sb.append(times[3]);
            screen.setSummary(sb.toString());
        } else {
            screen.setSummary("");
        }
    }

    /**
     * Turns the whole R.string.title_privacy text into one clickable span that opens
     * PrivacyActivity with the slide transition. setMovementMethod is required for taps to reach
     * the span.
     */
    public static void setPrivacyLink(Activity activity, TextView tv) {
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = ActivityHelper.privacyPageUrl;
                activity.startActivity(new Intent(activity,PrivacyActivity.class));
                Navigator.applySlideTransition(activity);
            }
        };
        final String privacy = activity.getString(R.string.title_privacy);
        SpannableString spanString = new SpannableString(privacy);
        spanString.setSpan(cs, 0, privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanString);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Routes results by request code. Code 1501 with RESULT_OK refreshes the silent-period
     * summary. Code 1502 with result 1 passes 1 on to this activity's caller and finishes, and
     * with result 167 replays the feedback click. All other combinations go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==1501) {

            if (resultCode==RESULT_OK) {
                updateSilentPeriodSummary(this, (PreferenceScreen)preferenceFragment.findPreference("pre_silent_period"));
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode==1502) {
            if (resultCode==1) {
               this.setResult(1);
               this.finish();
            } else if (resultCode==167) {
               // mimic a click on the feedback preference
                Preference feedback =  preferenceFragment.findPreference("pre_feedback");
                PreferenceScreen ps = (PreferenceScreen) preferenceFragment.findPreference("pre_total");
                 // Going through onPreferenceTreeClick runs handlePreferenceClick for
                 // "pre_feedback", so the same mail chooser opens as for a real tap.
                 preferenceFragment.onPreferenceTreeClick(ps, feedback);
            }
            else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super.onBackPressed, and the slide directions are
        // mirrored for right-to-left layouts.
        super.onBackPressed();

        if (AppUtils.isRtlLayout(this)) {
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
        else overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ThemeUtils sets the content view, which must contain R.id.toolbar and R.id.content for
        // the lookups below.
        ThemeUtils.setContentLayout(this, R.layout.layout_settings_new);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.action_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        preferenceFragment = new SettingsFragment();
        // Uses the platform fragment manager because SettingsFragment extends the framework
        // PreferenceFragment, not an AndroidX fragment.
        getFragmentManager().beginTransaction().replace(R.id.content, preferenceFragment).commit();
    }

    /**
     * The one-argument form forwards with null args, so both entry points share one builder.
     */
    @Override
    protected Dialog onCreateDialog(int id) { return onCreateDialog(id, null); }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        // Dialog ids are 2 for the country-code list, 1934 for the verification-sent notice, and
        // 1937 and 1933 from DialogFactory; 1940 launches SelectBuddyActivity. Any other id, and
        // 1940, returns null, so showDialog shows nothing.
        if (id==2) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_country_code);

            builder.setItems(R.array.entryvalues_country_code,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface, int i)
                        {
                            try {
                                String[] countryCodes = getResources()
                                        .getStringArray(R.array.entryvalues_country_code);
                                // The tapped index i selects from the same array that supplied the
                                // items, so the code matches the visible entry.
                                String countryCode = countryCodes[i];

                                IMWrap bm = IMWrap.getInstance();
                                // Keeps the current latitude, longitude, address and info and
                                // replaces only the country code. With no current location it uses
                                // -1 for both coordinates and empty strings. If
                                // IMWrap.getInstance() returns null, the dereference throws and is
                                // only logged.
                                MyLocation loc = bm.getMyLocation();
                                if (loc!=null) {
                                    loc = new MyLocation(loc.latitude, loc.longitude, countryCode,loc.address, loc.info);
                                } else {
                                    loc = new MyLocation(-1.d, -1.d, countryCode,"","");
                                }
                                bm.setNewLocation(loc);
                            } catch (Exception e) {
                                Log.e("SettingsActivity","ERROR in getCountryCode list");
                            }
                        }
                    });
            return builder.create();
        } else if (id==1934) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.verification_email_sent);
            final SettingsNewActivity activity = this;
            builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens a mail app by explicit class name and then finishes this activity. If
                    // that start throws, it tries the launch intent of com.android.email instead,
                    // and a failure there is only logged. The activity is finished only on the
                    // first path.
                    try {
                        Intent mm = new Intent("android.intent.action.VIEW");
                        mm.setClassName("com.google.android.gm", "com.google.android.gm.ConversationListActivity");
                        SettingsNewActivity.this.startActivity(mm);
                        activity.finish();
                    } catch (Exception e) { // it is not installed, launch standard email app instead
                        Log.e("SettingsActivity","ERROR in launch gmail app");
                        try {
                            Intent i = SettingsNewActivity.this.getPackageManager().getLaunchIntentForPackage("com.android.email");
                            SettingsNewActivity.this.startActivity(i);
                        } catch (Exception e2) { // the standard email app isn't there either
                            Log.e("SettingsActivity","ERROR in launch standard email!!");
                        }
                    }
                }
            });
            return builder.create();
        } else if (id== 1937) {
            return DialogFactory.createAlreadyBoundDialog(this, dialogText);
        } else if (id== 1933) {
            return DialogFactory.createBindEmailDialog(this);
        } else if (id==1940) {
            startActivity(new Intent(this, SelectBuddyActivity.class));
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            // The toolbar's up button finishes through Navigator with a transition instead of the
            // default back handling.
            Navigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts are shown only while the
        // activity is started. RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        // Unregistering without a matching register would throw, and this pairing prevents that.
        androidx.core.content.ContextCompat.registerReceiver(this, actionReceiver, actionFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(actionReceiver);
    }

}
