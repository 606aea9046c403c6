/*
 * Shows the account settings screen from a preference XML and turns taps on its entries into
 * numbered dialogs built in onCreateDialog, or into a launch of another activity. onCreate themes
 * the views, enables the change-password entry only for email or mobile logins with a live
 * session, and titles the delete entry from the stored deleted flag. onPreferenceTreeClick maps
 * preference keys to showDialog ids, and onCreateDialog builds the clear-data, change-password and
 * delete-account flows for those ids. Deletion goes through a reason list, an explanation form
 * and, when a password is stored, a password check before IMWrap is asked to delete. Clearing data
 * runs on a background thread and finishes the screen with result 1.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import app.util.UrlBuilder;
import app.util.Logger;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.renlevik.provider.BuddyPadContract;
import com.velbetro.sayhi.chatview.ViewHelper;
import common.customview.CustomAlertBuilder;
import common.utils.AppUtils;
import common.utils.Navigator;
import me.imid.swipebacklayout.lib.app.SwipeBackPreferenceActivity;

public class SettingsAccountActivity extends SwipeBackPreferenceActivity {

    public static final int DEFAULT_VALUE = 0;
    @Override
    protected void onCreate(final Bundle sis) {
        // Android throws if a window feature is requested after content has been added, so this
        // call has to come before anything that might set a content view, including the superclass
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// must be BEFORE SET_CONTENTVIEW
		super.onCreate(sis);

		setContentView(R.layout.layout_settings);

        View v = findViewById(R.id.layout_actionbar);
        ThemeUtils.applyViewTint(v);
        // android.R.id.list is the ListView the preference framework fills, so layout_settings has
        // to provide a view with this id.
        ListView v2 = (ListView) findViewById(android.R.id.list);
        ThemeUtils.applyBackgroundColor(v2);
        ThemeUtils.applySelectorTint(v2);
        ThemeUtils.applyWindowBackground(findViewById(R.id.layout_total));
		// An inflation failure is only printed, and the screen carries on.
		try {
			addPreferencesFromResource(R.xml.preferences_account);
		} catch (Exception ex ){
			ex.printStackTrace();
		}
		// Any exception here, such as a NullPointerException from a preference that cannot be
		// found, is swallowed, and the change-password entry keeps its XML default.
		try {
			int loginType = AppPrefs.getLoginType(SettingsAccountActivity.this);
			// 1: email login, 3: mobile login
			if (loginType == 1 || loginType == 3) {
				IMWrap.getInstance();
				// For login types 1 and 3 the entry follows the session, enabled when logged in
				// and disabled otherwise; every other type disables it.
				if ( ServiceStub.isLoggedIn()) {
					((PreferenceScreen) findPreference("pre_change_password")).setEnabled(true);
				} else {
					((PreferenceScreen) findPreference("pre_change_password")).setEnabled(false);
				}
			} else {
				((PreferenceScreen) findPreference("pre_change_password")).setEnabled(false);
			}
		} catch (Exception ignore){
		}
        // The same entry both requests deletion and cancels a pending request. The stored flag
        // picks the title here and the action in onPreferenceTreeClick.
        Preference p = findPreference("pre_delete_account");
		if( AppPrefs.isAccountDeleted(this) ){
			p.setTitle(getString(R.string.delete_account_cancel));
		}else{
			p.setTitle(getString(R.string.delete_account));
		}

        // The back view ends the screen through Navigator with a transition instead of a plain
        // finish.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.finishWithTransition(SettingsAccountActivity.this, false);
            }
        });
    }

    /**
     * Called by showDialog with the ids sent from onPreferenceTreeClick, and returns null for any
     * other id. Managed dialogs are created once per id and then reused, so the email or phone
     * captured below is the value when the dialog is first shown.
     */
    @Override
    @SuppressLint("NewApi")
	protected Dialog onCreateDialog( int id,Bundle bundle){
		switch( id ){
		case 1932: // clear all data
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_clear_all_data);
			// Yes runs the data-clearing listener. The No handler is empty, so the dialog just
			// closes.
			builder.setPositiveButton(R.string.yes, new ClearAllDataClickListener());
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			return builder.create();

		case 1935: // change password
			final LayoutInflater dialogInflater2 = getLayoutInflater();
			final View dv = dialogInflater2.inflate(R.layout.z_dialog_change_password, null);
			// The login type decides which identifier is shown in the dialog and sent: type 1 uses
			// the stored email, type 3 the stored phone number.
			final int type = AppPrefs.getLoginType(this);
			if (type == 1) {

				final String email = AppPrefs.getEmail(this);
				((TextView)dv.findViewById(R.id.email)).setText(email);
				AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
				builder4.setTitle(R.string.title_change_password);
				builder4.setView(dv);
				builder4.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick( DialogInterface dialog, int which ) {
						// The checks run in order: a valid email, an old password equal to the
						// stored one, a non-empty new password longer than 3 characters ("abc"
						// fails, "abcd" passes), and a matching confirmation. Each failure shows a
						// toast and returns. AlertDialog closes after its button is pressed, so
						// the user has to reopen it to retry.
						if( !AppUtils.isValidEmail(email) ){
							AppUtils.showToast(SettingsAccountActivity.this, R.string.error_invalid_email);
							return;
						}
						String oldPwds = ((EditText)dv.findViewById(R.id.et_pwd_old)).getText().toString();
						if( !oldPwds.equals(AppPrefs.getPassword(SettingsAccountActivity.this)) ){
							AppUtils.showToast(SettingsAccountActivity.this, R.string.error_invalid_password);
							return;
						}
						String pwds = ((EditText)dv.findViewById(R.id.et_pwd)).getText().toString();
						if( pwds.length() <= 0 ){
							AppUtils.showToast(SettingsAccountActivity.this, R.string.error_invalid_password);
							return;
						}
						if( pwds.length() <= 3 ){
							AppUtils.showToast(SettingsAccountActivity.this, R.string.error_password_too_short);
							return;
						}
						if( ((EditText)dv.findViewById(R.id.et_pwd_confirm)).getText().toString().equals(pwds) ){

							// Passes null as the last argument, where the mobile branch passes
							// "phone".
							IMWrap.getInstance().changePassword( SettingsAccountActivity.this, email, pwds, null);

						}else {  AppUtils.showToast(SettingsAccountActivity.this, R.string.error_password_not_match); }
					}
				});
				return builder4.create();

			} else if (type == 3) {
				final String phone = AppPrefs.getPhoneNumber(this);
				((TextView)dv.findViewById(R.id.email)).setText(phone);

				AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
				builder5.setTitle(R.string.title_change_password);
				builder5.setView(dv);
				builder5.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick( DialogInterface dialog, int which ) {
						String oldPwds = ((EditText)dv.findViewById(R.id.et_pwd_old)).getText().toString();
						// These are the same checks as the email branch, but the identifier is
						// validated with isValidNumericId and the old-password text is read first.
						if( !AppUtils.isValidNumericId(phone) ){
							AppUtils.showToast(SettingsAccountActivity.this, R.string.mobile_number_invalid);
							return;
						}
						if( !oldPwds.equals(AppPrefs.getPassword(SettingsAccountActivity.this)) ){
							AppUtils.showToast(SettingsAccountActivity.this, R.string.error_invalid_password);
							return;
						}
						String pwds = ((EditText)dv.findViewById(R.id.et_pwd)).getText().toString();

						if( pwds.length() <= 0 ){
							AppUtils.showToast(SettingsAccountActivity.this, R.string.error_invalid_password);
							return;
						}
						if( pwds.length() <= 3 ){
							AppUtils.showToast(SettingsAccountActivity.this, R.string.error_password_too_short);
							return;
						}
						if( ((EditText)dv.findViewById(R.id.et_pwd_confirm)).getText().toString().equals(pwds) ){
							IMWrap.getInstance().changePassword( SettingsAccountActivity.this, phone,pwds, "phone");
						}else {  AppUtils.showToast(SettingsAccountActivity.this, R.string.error_password_not_match); }
					}
				});
				return builder5.create();

			}
			// other login types continue with the delete account dialog

		case 33: // delete account
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(R.string.delete_account);
			builder2.setMessage(R.string.delete_account_warning);
			builder2.setPositiveButton(R.string.yes,  new DialogInterface.OnClickListener() {

				@Override
				public void onClick( DialogInterface dialog, int which ) {
					// The index of the tapped reason, position, picks the explanation text and the
					// negative button label below, and what that button does.
					String[] options = {
							getString(R.string.delete_account_reason1),
							getString(R.string.delete_account_reason2),
							getString(R.string.delete_account_reason3),
							getString(R.string.delete_account_reason4),
							getString(R.string.delete_account_reason5),
							getString(R.string.delete_account_reason6),
					};

					AlertDialog.Builder builder3 = new CustomAlertBuilder(SettingsAccountActivity.this, 1, true).setTitle(R.string.title_select_action);
					builder3.setItems(options, new DialogInterface.OnClickListener(){
						@Override
						public void onClick( DialogInterface dialog1, final int position ) {
							String explain;
							String name;
							// Example: position 3, the fourth reason, shows the reason4
							// explanation with a feedback button. Position 5, the sixth reason,
							// falls to default with an empty explanation.
							switch(position){
								case 0:
									explain = getString(R.string.delete_account_reason1_2_explain);
									name = getString(R.string.return_back);
									break;
								case 1:
									explain = getString(R.string.delete_account_reason1_2_explain);
									name = getString(R.string.return_back);
									break;
								case 2:
									explain = getString(R.string.delete_account_reason3_explain);
									name = getString(R.string.return_back);
									break;
								case 3:
									explain = getString(R.string.delete_account_reason4_explain);
									name = getString(R.string.feedback);
									break;
								case 4:
									explain = getString(R.string.delete_account_reason5_explain);
									name = getString(R.string.gps_devation);
									break;
								default:
									explain = "";
									name = getString(R.string.feedback);
							}
							final LayoutInflater inflater = LayoutInflater.from(SettingsAccountActivity.this);
							final View v = inflater.inflate(R.layout.z_dialog_report_abuse, null);
							TextView tv = (TextView) v.findViewById(R.id.tv_title);
							tv.setText(explain);
							final EditText et = (EditText) v.findViewById(R.id.et);
							// This form shows the explanation above a free-text box, and its
							// positive button needs a non-empty reason.
							final AlertDialog.Builder b = new AlertDialog.Builder(SettingsAccountActivity.this);
							b.setTitle(R.string.delete_account);
							b.setView(v);
							b.setPositiveButton(R.string.delete_account, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// An empty reason only shows a toast, and no request
											// is sent.
											String s = UrlBuilder.getText(et);
											if( s.length() > 0 ){
												String password = AppPrefs.getPassword(SettingsAccountActivity.this);
												// With a stored password the user must retype it in
												// one more dialog before deleteAccount is called.
												// With none stored, the request goes out at once.
												// Both paths pass the reason s and a
												// DeleteAccountCallback2 bound to this activity.
												if( password != null && password.length() > 0 ){
													final View dv = inflater.inflate(R.layout.z_dialog_input_password, null);
													final EditText et2 = (EditText) dv.findViewById(R.id.et);
													final AlertDialog.Builder b = new AlertDialog.Builder(SettingsAccountActivity.this);
													b.setTitle(R.string.input_password_to_confirm);
													b.setView(dv);
													b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// The typed text must equal the stored password
															// exactly; a mismatch shows a toast and the dialog
															// closes.
															if( et2.getText().toString().equals(password) ){
																IMWrap.getInstance().deleteAccount(SettingsAccountActivity.this, new DeleteAccountCallback2(SettingsAccountActivity.this), s);
															}else{
																AppUtils.showToast(SettingsAccountActivity.this, R.string.error_wrong_password);
															}
														}
													});
													b.create().show();
												}else {
													IMWrap.getInstance().deleteAccount(SettingsAccountActivity.this, new DeleteAccountCallback2(SettingsAccountActivity.this), s);
												}
											} else {
												AppUtils.showToast(SettingsAccountActivity.this, R.string.error_empty_reason);
											}
										}
									});
									b.setNegativeButton(name, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Position 4 opens the privacy page and then falls
											// through to finish. Positions 0 to 2 just finish.
											// Positions 3 and 5 set result 167 before finishing.
											switch (position) {
												case 4:
													ActivityHelper.openPrivacy(SettingsAccountActivity.this);
												case 0:
												case 1:
												case 2:
													finish();
													break;
												default:
													setResult(167);
													finish();
											}
										}
									});
								b.create().show();
						}});
					builder3.show();
				}});


			// The No handler is empty, so the dialog only closes.
			builder2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			return builder2.create();
		}
		return null;
	}

    // ////////////////////////////////////////////////////////////////////

    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen ,Preference prefs){
		// Each key leads to at most one action, and the superclass is still called for every tap
		// so that nested screens keep working.
		String key = prefs.getKey();
		if( key.equals("pre_clear_all_data") ){
			showDialog(1932);
		}else if( key.equals("pre_change_password")){
			showDialog(1935);
		}else if( key.equals("pre_delete_account") ){
			// While a deletion is pending, the tap sends deleteAccount with a null reason. On
			// errorCode 0 the callback clears the stored flag and shows the request-cancelled
			// toast.
			if( AppPrefs.isAccountDeleted(this) ){

				IMWrap.getInstance().deleteAccount(SettingsAccountActivity.this, new ITaskCallback.Stub() {
					@Override
					public void notifyTask(int errorCode, String errorMessage) {
						// The flag is written here directly, but view changes are posted with
						// runOnUiThread because a binder Stub callback can run on a binder thread.
						if (errorCode == 0) {

							AppPrefs.setAccountDeleted(SettingsAccountActivity.this,false);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Exceptions, such as a preference that cannot be found, are
									// swallowed so the callback cannot crash the UI thread.
									try {
										((Preference)findPreference("pre_delete_account")).setTitle(getString(R.string.delete_account));
										AppUtils.showToast(SettingsAccountActivity.this, R.string.delete_account_request_canceled);
									} catch (Exception e) {
										// ignored
									}
								}
							});
						} else {
							// there was an error, toast message
							if ((errorMessage != null) && (errorMessage.length() > 0) ) {
								// A failure with a null or empty message shows nothing.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AppUtils.showLongMessage(SettingsAccountActivity.this,errorMessage);
									}
								});
							}
						}
					}
				}, null);

			}else{
				showDialog(33);
			}
		}else if( key.equals("pre_screen_password")) {
			// The tapped preference key is passed to ScreenPasswordActivity as the "chrl.dt7"
			// extra.
			Intent i = new Intent(this, ScreenPasswordActivity.class);
			i.putExtra("chrl.dt7", key);
			startActivity(i);
		}
		return super.onPreferenceTreeClick(preferenceScreen, prefs);
	}

    /**
     * Shows a waiting dialog and does all clearing on a new thread so the UI thread is not
     * blocked. It returns to the UI thread to dismiss the dialog and, on success, finish.
     */
    private class ClearAllDataClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityHelper.showWaitingDialog(SettingsAccountActivity.this, R.string.please_wait);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    final IMWrap bm = IMWrap.getInstance();
                    // With no IMWrap nothing is cleared. The waiting dialog is dismissed and
                    // the screen stays open with no result.
                    if (bm != null) {
                        AppPrefs.getLoginType(SettingsAccountActivity.this);
                        // Stored prefs are cleared first, then the IMWrap cache, pending avatars,
                        // notifications, recents, messages and the BuddyPadContract rows, and the
                        // directories last.
                        AppPrefs.clearOnLogout(SettingsAccountActivity.this);
                        bm.clearAllCache();
                        ViewHelper.pendingAvatars.clear();
                        ChatNotifier.reset(SettingsAccountActivity.this);
                        ActivityHelper.deleteRecents(SettingsAccountActivity.this, null);
                        ActivityHelper.deleteMessages(SettingsAccountActivity.this, null);
                        getContentResolver().delete(BuddyPadContract.CONTENT_URI, null, null);

                        // Each of the three directories is deleted only if it exists and is a
                        // directory. A failure is logged and does not stop the remaining steps.
                        File f = new File(AppConfig.cacheDir);
                        if( f.exists() && f.isDirectory() ){
                            try {
                                AppUtils.deleteRecursively(f);
                            }catch (Exception e){
                                Logger.logError("SettingsAccAct", "ERROR in deleteRecursive", e);
                            }
                        }
                        f = new File( AppConfig.picDir );
                        if( f.exists() && f.isDirectory() ){
                            try {
                                AppUtils.deleteRecursively(f);
                            }catch (Exception e){
                                Logger.logError("SettingsAccAct", "ERROR in deleteRecursive", e);
                            }
                        }
                        f = new File( AppConfig.recDir );
                        if( f.exists() && f.isDirectory() ){
                            try {
                                AppUtils.deleteRecursively(f);
                            }catch (Exception e){
                                Logger.logError("SettingsAccAct", "ERROR in deleteRecursive", e);
                            }
                        }

                        // make sure folders are there
                        RouletteService.ensureDirectory(AppConfig.baseDir);
                        RouletteService.ensureDirectory(AppConfig.cacheDir);
                        RouletteService.ensureDirectory(AppConfig.picDir);
                        RouletteService.ensureDirectory(AppConfig.recDir);

                        // Result 1 is set only on this path, after everything above has run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityHelper.dismissWaitingDialog();
                                setResult(1);
                                finish();
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityHelper.dismissWaitingDialog();
                            }
                        });
                    }
                }
            }) ).start();
        }
    }
}
