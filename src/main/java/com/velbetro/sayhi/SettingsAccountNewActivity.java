/*
 * Hosts the account preferences in a PreferenceFragment under a toolbar, splitting the settings
 * flows between fragment and activity. The fragment enables its entries and, on taps, calls the
 * activity's showDialog with ids that onCreateDialog turns into dialogs. The button handlers of
 * those dialogs are separate listener classes. The activity keeps the fragment in accountFragment
 * so onCreateDialog can reach the "pre_acc_total" screen, which means onCreate has to run before
 * any dialog is created.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import common.utils.Navigator;

@SuppressLint("NewApi")
public class SettingsAccountNewActivity extends SwipeActionBarActivity {

    public static final int DEFAULT_CODE = 0;
    /**
     * Set in onCreate and read in onCreateDialog to look up the fragment's preference screen.
     */
    private SettingsAccountFragment accountFragment;

    @Override
    protected void onCreate(final Bundle sis) {
        super.onCreate(sis);
        ThemeUtils.inflateThemedLayout(this, R.layout.layout_settings_new);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(R.string.action_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        accountFragment = new SettingsAccountFragment();
        // commit is asynchronous, so the fragment's preferences exist only once the transaction
        // has run.
        getFragmentManager().beginTransaction().replace(R.id.content, accountFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow enabled in onCreate ends the screen with Navigator's transition instead
            // of the default up navigation.
            case android.R.id.home:
                Navigator.finishWithTransition(SettingsAccountNewActivity.this, false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class SettingsAccountFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle sis) {
            super.onCreate(sis);
            addPreferencesFromResource(R.xml.preferences_account);
            final Activity act = getActivity();
            // Entries are looked up under the "pre_acc_total" screen rather than the fragment
            // root.
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("pre_acc_total");

            try {
                // Change password is enabled only for login type 1 or 3 with a live session. Any
                // exception is swallowed and leaves the XML default.
                int loginType = AppPrefs.getLoginType(act);
                // 1: email login, 3: mobile login
                if (loginType == 1 || loginType == 3) {
                    IMWrap.getInstance();
                    if ( ServiceStub.isLoggedIn()) {
                        ((PreferenceScreen) preferenceScreen.findPreference("pre_change_password")).setEnabled(true);
                    } else {
                        ((PreferenceScreen) preferenceScreen.findPreference("pre_change_password")).setEnabled(false);
                    }
                } else {
                    ((PreferenceScreen) preferenceScreen.findPreference("pre_change_password")).setEnabled(false);
                }
            } catch (Exception ignore){
            }
            // The stored deleted flag decides whether this entry reads as delete or as
            // cancel-deletion.
            Preference p =  preferenceScreen.findPreference("pre_delete_account");
            if( AppPrefs.isAccountDeleted(act) ){
                p.setTitle(act.getString(R.string.delete_account_cancel));
            }else{
                p.setTitle(act.getString(R.string.delete_account));
            }
        }


        // //////////////////////////////////////////////////////////////////


        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference prefs){
            // Dialogs are shown through the activity because it owns onCreateDialog, so these ids
            // must match the cases there.
            final Activity act = getActivity();
            String key = prefs.getKey();
            if( key.equals("pre_clear_all_data") ){
                act.showDialog(1932);
            }else if( key.equals("pre_change_password")){
                act.showDialog(1935);
            }else if( key.equals("pre_delete_account") ){
                if( AppPrefs.isAccountDeleted(act) ){
                    // With a deletion pending, the request is sent with a null reason.
                    // AccountDeleteCallback receives the activity and the tapped preference.
                    IMWrap.getInstance().deleteAccount(act, new AccountDeleteCallback(act, prefs), null);
                }else{
                    act.showDialog(33);
                }
            }else if( key.equals("pre_screen_password")) {
                Intent i = new Intent(act, ScreenPasswordActivity.class);
                i.putExtra("chrl.dt7", key);
                act.startActivity(i);
            }
            return super.onPreferenceTreeClick(preferenceScreen, prefs);
        }
    }



    /**
     * Builds the dialog for each id sent by the fragment and returns null for unknown ids.
     */
    @SuppressLint("NewApi")
    @Override
    protected Dialog onCreateDialog(final int id, Bundle bundle){
        final LayoutInflater inflater = getLayoutInflater();
        // Looked up for every id, but passed only to DeleteAccountDialogListener; accountFragment
        // must already be set.
        PreferenceScreen preferenceScreen = (PreferenceScreen) accountFragment.findPreference("pre_acc_total");
        Dialog _dialog = null;
        switch( id ) {
            case 1932: // clear all data
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.title_clear_all_data);
                // The button handlers are separate classes, each built with this activity where it
                // needs one.
                builder.setPositiveButton(R.string.yes, new AccountDeleteClickListener(this));
                builder.setNegativeButton(R.string.no, new ClearDataCancelListener());
                _dialog = builder.create();
                break;

            case 1935: // change password
                final View dv = inflater.inflate(R.layout.z_dialog_change_password, null);
                int loginType = AppPrefs.getLoginType(this);

                // Login type 1 shows and sends the email, type 3 the phone number, and each branch
                // breaks once its dialog is built.
                if (loginType == 1) {

                    final String email = AppPrefs.getEmail(this);
                    ((TextView)dv.findViewById(R.id.email)).setText(email);
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
                    builder4.setTitle(R.string.title_change_password);
                    builder4.setView(dv);

                    builder4.setPositiveButton(R.string.ok, new ChangePasswordEmailListener(email, dv, this));
                    _dialog = builder4.create();
                    break;

                } else if (loginType == 3) {

                    final String phone = AppPrefs.getPhoneNumber(this);
                    ((TextView)dv.findViewById(R.id.email)).setText(phone);

                    AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
                    builder5.setTitle(R.string.title_change_password);
                    builder5.setView(dv);
                    builder5.setPositiveButton(R.string.ok, new ChangePasswordPhoneListener(phone, dv, this));
                    _dialog = builder5.create();
                    break;

                }
                // other login types continue with the delete account dialog

            case 33: // delete account
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(R.string.delete_account);
                builder2.setMessage(R.string.delete_account_warning);
                builder2.setPositiveButton(R.string.yes,  new DeleteAccountDialogListener(this, preferenceScreen));
                builder2.setNegativeButton(R.string.no, new DismissClickListener());
                _dialog = builder2.create();
                break;
        }
        return _dialog;
    }
}
