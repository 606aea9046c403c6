/*
 * Collects a new user's name, gender, birthday and avatar, plus email and password for an email
 * sign-up, then checks them and passes them on. In preset-user mode the values go back to the
 * caller as the activity result. Otherwise they are kept in static fields and LocateActivity is
 * opened for request 1235. The outcome of the sign-up arrives as broadcasts to statusReceiver,
 * which saves the login through AppPrefs or shows the error and reloads the captcha. A non-empty
 * captcha response from fetchCaptcha turns the form into a login form, and the static fields carry
 * form state between instances: onPause writes them and onStart restores them.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melrabex.chatroulette.request.CaptchaRequest;
import com.melrabex.chatroulette.structs.AgeUtils;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

import callback.LoadCallback;
import common.utils.AppUtils;
import common.utils.DensityUtils;
import common.utils.MediaUtils;
import common.utils.PermissionHelper;
import dialog.CrystalShortageDialog;
import input.InputUtils;
import ui.CircleBitmapDrawable;
import ui.RoundedDrawables;
import common.customview.CustomAlertBuilder;
import helper.DeviceInfo;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import helper.ViewHelper;

import java.io.FileInputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FirstTimeNewUserActivity extends SwipeActionBarActivity
        implements View.OnClickListener, LoadCallback, CompoundButton.OnCheckedChangeListener {

    /**
     * Set from AppUtils.getDeviceUid in onCreate; sent to LocateActivity, used in each
     * CaptchaRequest and saved by the device-login path of the receiver.
     */
    private static String deviceId = "";
    // 1 means that no birthday has been chosen yet
    private static long birthday = 1;
    /**
     * Set only by fetchCaptcha. When true, submitForm skips the email, password, avatar and
     * birthday checks, and the menu item is titled as a login.
     */
    public static boolean captchaRequired;
    /**
     * Holds the last non-empty captcha response; showLoginMode writes it into the name field and
     * locks that field.
     */
    private static String captchaText;
    private EditText nameInput;
    private Menu m_options_menu;
    private CheckBox maleCheckBox;
    private CheckBox femaleCheckBox;
    private ImageView m_preview_view;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText passwordConfirmInput;
    /**
     * Gender and genderCode are always opposite: male gives gender 0 and genderCode 1, female
     * gives 1 and 0, and -1 means no box is checked.
     */
    private static int gender = -1;
    private static int genderCode;
    private static boolean welcomeBackShown;
    /**
     * These static values outlive the activity instance and are shared by submitForm, onPause,
     * onStart, the receiver and openLocateActivity. A null or empty email or password selects the
     * device-login path in the receiver.
     */
    static String userName;
    static String email;
    static String password;
    /**
     * True when the launching intent carried "chrl.dt": the email and password fields are hidden
     * and submitForm returns its values as the result.
     */
    private boolean isPresetUser = false;

    private PermissionHelper m_permission_helper;
    /**
     * Checked together with ServiceStub.chatFiles: submitForm passes the avatar check if either is
     * set.
     */
    boolean avatarSelected = false;
    /**
     * Guards onBirthdayPicked so that one picker session stores at most one date; onClick resets
     * it each time the picker opens.
     */
    private boolean birthdayPicked = false;

    /**
     * When offline it only shows a toast and returns, so captchaRequired keeps its old value.
     * Otherwise a RegisterTask built with 3 and the callback runs on a new thread.
     */
    private void loadCaptcha(LoadCallback callback) {
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(R.string.error_network_not_available, this);
            return;
        }
        new Thread(new RegisterTask(3, this, callback)).start();
    }

    /**
     * Each failed check shows a toast and re-enables the submit menu item before returning. The
     * view is null when called from the menu, so the shake animation only plays for the button.
     */
    private void submitForm(View view) {
        AppUtils.hideKeyboard(this, nameInput);
        // Preset mode needs a name, a gender, an avatar and a birthday, then finishes with result
        // code 1 and the extras "chrl.dt" to "chrl.dt4".
        if (isPresetUser) {
            userName = InputUtils.getTrimmedText(nameInput);
            if (userName.length() == 0) {
                AppUtils.showToast(R.string.error_name_empty, this);
                if (view != null) {
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                }
                setSubmitEnabled(true);
                return;
            }

            final Uri picpath = MediaUtils.avatarUri;

            if (!femaleCheckBox.isChecked() && !maleCheckBox.isChecked()) {
                AppUtils.showToast(R.string.error_gender_empty, this);
                setSubmitEnabled(true);
                return;
            }
            // Example: with the female box checked, gender becomes 1 and genderCode becomes 0.
            if (femaleCheckBox.isChecked()) {
                gender = 1;
            } else {
                gender = 0;
            }
            if (gender == 0) {
                genderCode = 1;
            } else {
                genderCode = 0;
            }

            if (ServiceStub.chatFiles == null && !avatarSelected) {
                AppUtils.showToast(R.string.please_set_your_avatar_first, this);
                setSubmitEnabled(true);
                return;
            }

            // The value 1 means no date has been stored yet; both pickers store a date only when
            // the age is 18 or more.
            if (birthday == 1) {
                AppUtils.showToast(R.string.hint_set_birthday, this);
                setSubmitEnabled(true);
                return;
            }

            final Intent i = new Intent();
            i.putExtra("chrl.dt", userName);
            i.putExtra("chrl.dt2", gender);
            i.putExtra("chrl.dt3", genderCode);
            i.putExtra("chrl.dt4", birthday);
            setResult(1, i);
            finish();
            return;
        }

        final String email;
        final String password;
        // In login mode both credentials stay null, so openLocateActivity sends nulls and the
        // receiver later saves a device login.
        if (captchaRequired) {
            email = null;
            password = null;
        } else {
            // this is user registeration
            final EditText et_1 = emailInput;
            CharSequence emailError = et_1.getError();

            // showEmailStatus sets this exact error text for result 1451, so a known duplicate
            // address stops the submit here.
            if (emailError != null && emailError.equals(getString(R.string.error_email_exist))) {
                AppUtils.showToast(R.string.error_email_exist, this);
                setSubmitEnabled(true);
                return;
            }

            // Lowercased with Locale.ENGLISH so the result does not depend on the device locale;
            // onPause normalizes the address the same way.
            email = et_1.getText().toString().toLowerCase(Locale.ENGLISH).trim();
            if (!AppUtils.isValidEmail(email)) {
                AppUtils.showToast(R.string.error_invalid_email, this);
                setSubmitEnabled(true);
                return;
            }

            password = passwordInput.getText().toString();
            if (password.length() == 0) {
                AppUtils.showToast(R.string.input_password_to_confirm, this);
                setSubmitEnabled(true);
                return;
            }
            // An empty password gets its own message; any other password must be at least 4
            // characters, so "abc" fails and "abcd" passes.
            if (password.length() < 4) {
                AppUtils.showToast(R.string.error_password_too_short, this);
                setSubmitEnabled(true);
                return;
            }
            if (!passwordConfirmInput.getText().toString().equals(password)) {
                AppUtils.showToast(R.string.error_password_not_match, this);
                setSubmitEnabled(true);
                return;
            }
        }

        // do other validations
        FirstTimeNewUserActivity.email = email;
        // Together with the email line above, this stores the credentials in the static fields
        // before the gender and name checks. They therefore stay stored even when a later check
        // fails.
        FirstTimeNewUserActivity.password = password;

        if (!femaleCheckBox.isChecked() && !maleCheckBox.isChecked()) {
            AppUtils.showToast(R.string.error_gender_empty, this);
            setSubmitEnabled(true);
            return;
        }

        userName = InputUtils.getTrimmedText(nameInput);
        if (userName.length() == 0) {
            AppUtils.showToast(R.string.error_name_empty, this);
            if (view != null) {
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            }
            setSubmitEnabled(true);
            return;
        }

        final Uri picpath = MediaUtils.avatarUri;

        // Only the email sign-up needs an avatar and a birthday; the login path skips both checks.
        if (!captchaRequired) {
            if (ServiceStub.chatFiles == null && !avatarSelected) {
                AppUtils.showToast(R.string.please_set_your_avatar_first, this);
                setSubmitEnabled(true);
                return;

            }

            if (birthday == 1) {
                AppUtils.showToast(R.string.hint_set_birthday, this);
                setSubmitEnabled(true);
                return;
            }


        } else {
            // In login mode the birthday is overwritten with this fixed timestamp, the same bound
            // the pickers clamp to, so the birthday == 1 check above never applies on this path.
            birthday = -504921600000L;
        }
        if (femaleCheckBox.isChecked()) {
            gender = 1;
        } else {
            gender = 0;
        }
        if (gender == 0) {
            genderCode = 1;
        } else {
            genderCode = 0;
        }
        // the form is complete: the place is picked next, and the sign-up goes out with it
        openLocateActivity(this);
    }

    /**
     * Lists the three actions statusReceiver handles. It is built in the constructor, then
     * registered in onStart and unregistered in onStop.
     */
    private final IntentFilter uiBroadcastFilter;

    public FirstTimeNewUserActivity() {
        uiBroadcastFilter = new IntentFilter();
        uiBroadcastFilter.addAction("chrl.arr");
        uiBroadcastFilter.addAction("chrl.acsm");
        uiBroadcastFilter.addAction("chrl.aem");
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu, and any exception from the item
     * lookup is caught and printed.
     */
    private void setSubmitEnabled(boolean enabled) {
        try {
            Menu m = m_options_menu;
            if (m != null) {
                m.findItem(R.id.action_login_or_register).setEnabled(enabled);
            }
        } catch (final Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of LocateActivity: RESULT_OK is passed up and ends the activity; code 1 reloads
        // the captcha and re-enables submit; any other code just finishes.
        if (requestCode == 1235) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 1) {
                this.loadCaptcha(this);
                this.setSubmitEnabled(true);
            } else {
                finish();
            }
        } else if (requestCode == 991) {
            // Both 991 and 992 hand a successful pick to ActivityHelper.uploadAndCrop.
            if (resultCode == RESULT_OK) {
                ActivityHelper.uploadAndCrop(this, data);
            }
        } else if (requestCode == 992) {
            if (resultCode == RESULT_OK) {
                ActivityHelper.uploadAndCrop(this, data);
            }
        } else if (requestCode == 993) {
            // On RESULT_OK the cropped image goes to an UploadTask built with 7 on
            // ServiceStub.executor. Code 19522 restarts the crop, and any other result drops the
            // held avatar bitmap.
            if (resultCode == RESULT_OK) {
                ServiceStub.executor.execute(new UploadTask(7, this, data));
                return;
            }
            if (resultCode == 19522) {
                ActivityHelper.uploadAndCrop(this, data);
            } else if (ActivityHelper.avatarBitmap != null) {
                try {
                    //Delete buffer here
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                        if (!ActivityHelper.avatarBitmap.isRecycled()) {
                            ActivityHelper.avatarBitmap.recycle();
                        }
                    }
                    ActivityHelper.avatarBitmap = null;
                } catch (Exception ignore) {
                }
            }
        } else {
            // Any other request code goes to the permission helper, which is null until the end of
            // onCreate.
            final PermissionHelper ph = m_permission_helper;
            if (ph != null) {
                ph.handleActivityResult(requestCode);
            }
        }
    }

    /**
     * listen to broadcast messages
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context bctx, Intent intent) {
            try {
                final String action = intent.getAction();
                final FirstTimeNewUserActivity cxt = FirstTimeNewUserActivity.this;
                // "chrl.arr" with "chrl.dt" carries the value passed to AppPrefs. Without it
                // but with "chrl.dt2", the flow continues in LocateActivity.
                if (action.equals("chrl.arr")) {
                    intent.hasExtra("chrl.dt");
                    intent.hasExtra("chrl.dt2");
                    // The progress dialog is dismissed before either branch, so it closes whether
                    // the login is saved or LocateActivity opens again.
                    ActivityHelper.dismissProgressDialog(cxt);
                    if (intent.hasExtra("chrl.dt")) {
                        final String str = intent.getStringExtra("chrl.dt");
                        final int extra = intent.getIntExtra("chrl.dt2", 0);

                        // An email login is saved only when both email and password are non-empty;
                        // in all other cases a device login is saved with deviceId. Either way the
                        // activity finishes with RESULT_OK.
                        if (email != null && email.length() > 0) {
                            if (password != null && password.length() > 0) {

                                AppPrefs.saveEmailLogin(extra, cxt,
                                        password, email, str);

                            } else {

                                AppPrefs.saveDeviceLogin(extra, cxt, deviceId, str);
                            }
                        } else {

                            AppPrefs.saveDeviceLogin(extra, cxt, deviceId, str);

                        }
                        cxt.setResult(Activity.RESULT_OK);
                        cxt.finish();
                    } else {
                        // Without "chrl.dt" but with "chrl.dt2", LocateActivity is opened again
                        // with the current static values.
                        if (intent.hasExtra("chrl.dt2")) {
                            openLocateActivity(cxt);
                        }
                    }
                } else if (action.equals("chrl.acsm")) {
                    AppUtils.showMessage(cxt,
                            intent.getStringExtra("chrl.dt"));
                } else if (action.equals("chrl.aem")) {
                    // remove progress dialog and show a error message
                    final int ecode = intent.getIntExtra("chrl.dt", -1);
                    // Code 404 opens the update page and finishes, 160 and 154 get their own
                    // toasts, and other codes go to showErrorFromIntent. The dialog dismissal,
                    // captcha reload and submit re-enable below then run for every code.
                    if (ecode == 404) {
                        AppUtils.showToast(R.string.please_update_to_latest_version, cxt);
                        ActivityHelper.openUpdatePage(cxt);
                        cxt.finish();
                    } else if (ecode == 160) {
                        //not found
                        AppUtils.showToast(R.string.error_no_user_found, cxt);
                    } else if (ecode == 154) {
                        //email exist
                        AppUtils.showToast(R.string.error_email_exist, cxt);
                    } else {
                        com.velbetro.sayhi.chatview.ViewHelper.showErrorFromIntent(cxt, intent);
                    }
                    ActivityHelper.dismissProgressDialog(cxt);
                    retryCaptcha(cxt, cxt);
                    enableSubmit(cxt);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static entry points that let the receiver reload the captcha and re-enable submit on the
     * activity it was given.
     */
    static void retryCaptcha(FirstTimeNewUserActivity activity, FirstTimeNewUserActivity callback) {

        activity.loadCaptcha(callback);
    }

    static void enableSubmit(FirstTimeNewUserActivity activity) {
        activity.setSubmitEnabled(true);
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.bt_regsiter_2) {
            submitForm(v);
            return;
        }
        // The date picker opens 20 years before today, and birthdayPicked is cleared so this
        // session can store one date.
        if (id == R.id.layout_birthday) {
            final BirthdatePickerListener listener = new BirthdatePickerListener(this);
            final Calendar calendar = Calendar.getInstance();
            calendar.set(
                    calendar.get(Calendar.YEAR) - 20,
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            birthdayPicked = false;
            try {
                CrystalShortageDialog.showDatePicker(this, listener, calendar.getTimeInMillis(), true);
            } catch (Exception e) {
                // Fallback when the date picker throws. The calendar already holds year Y minus
                // 20, adding 3 gives Y minus 17, and the loop lists 1961 through Y minus 18.
                CharSequence[] times = null;
                List<CharSequence> years = new ArrayList<>();
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 3);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                for (int i = 1961; i < calendar.get(Calendar.YEAR); i++) {
                    years.add(String.valueOf(i));
                }
                times = new CharSequence[years.size()];
                for (int i = 0; i < times.length; i++) {
                    times[i] = years.get(i);
                }

                new CustomAlertBuilder(this, 0, true)
                        .setTitle(R.string.dt_birthday)
                        .setItems(
                                times,
                                new BirthYearListener(this, times, 2)
                        )
                        .show();
            }


            return;
        }

        // The dialog's positive button uses the first string of select_media with
        // PickAvatarListener, and the negative button uses the second with MediaSourceListener.
        // Both share the permission helper.
        if (id == R.id.bt_upload_avatar || id == android.R.id.icon) {
            IMWrap.getInstance();
            final PermissionHelper ph = m_permission_helper;
            final String photoPath = ActivityHelper.cachedPath;
            final String[] items = getResources().getStringArray(R.array.select_media);
            new CustomAlertBuilder(this, 1, false)
                    .setTitle(getString(R.string.upload_avatar))
                    .setMessage(R.string.hint_upload_real_avatar)
                    .setPositiveButton(items[0], new PickAvatarListener(1, this, ph))
                    .setNegativeButton(items[1], new MediaSourceListener(0, this, ph))
                    .show();
        } else if (id == R.id.tv_terms) {
            // Opens SafetyTipsActivity with a fixed page address in "chrl.dt" and the terms button
            // label in "chrl.dt2".
            Intent intent = new Intent(this, SafetyTipsActivity.class);
            intent.putExtra("chrl.dt", "https://app.example/welcome");
            intent.putExtra("chrl.dt2", getString(R.string.sign_up_term_button));
            startActivity(intent);
            AppUtils.applyOpenTransition(this);
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            final int id = buttonView.getId();
            if (id == R.id.cb_gender_female) {
                femaleCheckBox.setChecked(true);
                maleCheckBox.setChecked(false);
            } else {
                maleCheckBox.setChecked(true);
                femaleCheckBox.setChecked(false);
            }
            if (ConnectionState.loginState == ConnectionState.loginStateIdle && !captchaRequired) {
                if (findViewById(R.id.layout_gender).getVisibility() == View.VISIBLE) {
                    AppUtils.hideKeyboard(this, nameInput);
                    try {
                        showDialog(223422);
                    } catch (InflateException ignore) {

                    }
                }
            }
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, true);
        // Views must be inflated before any findViewById below; the order of the remaining steps
        // follows the dependencies noted at each step.
        ThemeUtils.inflateThemedLayout(this, R.layout.first_time_new_user, true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0x2FFFFFFF));
        getSupportActionBar().setElevation(DensityUtils.dpToPx(8, this));
        deviceId = AppUtils.getDeviceUid(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(toolbar.getContext().getText(R.string.welcome));
        nameInput = findViewById(R.id.et);
        EditTextHelper.configure(nameInput);
        ThemeUtils.applyEditTextTint(nameInput);
        femaleCheckBox = (CheckBox) findViewById(R.id.cb_gender_female);
        maleCheckBox = (CheckBox) findViewById(R.id.cb_gender_male);

        try {
            // Preselects the gender from "chrl.dt11": 1 checks female and any other value checks
            // male. This runs before the listeners are attached, so it shows no warning dialog.
            if (getIntent().hasExtra("chrl.dt11")) {
                int which = getIntent().getIntExtra("chrl.dt11", 0);
                if (which == 1) {
                    femaleCheckBox.setChecked(true);
                    maleCheckBox.setChecked(false);
                } else {
                    femaleCheckBox.setChecked(false);
                    maleCheckBox.setChecked(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        femaleCheckBox.setOnCheckedChangeListener(this);
        maleCheckBox.setOnCheckedChangeListener(this);

        findViewById(R.id.bt_upload_avatar).setOnClickListener(this);
        m_preview_view = findViewById(android.R.id.icon);

        m_preview_view.setOnClickListener(this);

        emailInput = findViewById(R.id.et_email);
        ThemeUtils.applyEditTextTint(emailInput);

        emailInput.setOnFocusChangeListener(new EmailFocusListener(this));


        passwordInput = findViewById(R.id.et_password);
        ThemeUtils.applyEditTextTint(passwordInput);
        passwordConfirmInput = findViewById(R.id.et_password_confirm);
        ThemeUtils.applyEditTextTint(passwordConfirmInput);


        findViewById(R.id.layout_birthday).setOnClickListener(this);
        findViewById(R.id.bt_regsiter_2).setOnClickListener(this);

        Intent i = getIntent();
        // The presence of "chrl.dt" selects preset mode; the extra is then removed from the intent
        // this instance holds.
        if (i.hasExtra("chrl.dt")) {
            i.removeExtra("chrl.dt");
            isPresetUser = true;

            findViewById(R.id.et_email).setVisibility(View.GONE);
            findViewById(R.id.et_password).setVisibility(View.GONE);
            findViewById(R.id.et_password_confirm).setVisibility(View.GONE);

        } else {
            isPresetUser = false;
            // When idle, a captcha load starts. When not idle but a captcha is already known, the
            // form switches straight to login mode.
            if (ConnectionState.loginState == ConnectionState.loginStateIdle) {
                this.loadCaptcha(this);
            } else if (captchaRequired) {
                if (captchaText != null && captchaText.length() > 0) {
                    this.showLoginMode();
                }
            }
        }

        if (getIntent().hasExtra("chrl.dt8")) {
            nameInput.setText(getIntent().getStringExtra("chrl.dt8"));
        }
        // A "chrl.dt10" string is handed to a FirstTimeNewUserPreviewTask built with 3 on
        // AppConfig.executor.
        if (getIntent().hasExtra("chrl.dt10")) {

            String url = getIntent().getStringExtra("chrl.dt10");
            AppConfig.executor.execute(new FirstTimeNewUserPreviewTask(3, this, url));

        }
        try {

            final TextView tos = (TextView) findViewById(R.id.tv_terms);
            final String tos_text = getString(R.string.sign_up_term_hint,
                    getString(R.string.sign_up_term_button));

            // On API level M exactly the terms text is set plain; on other levels it is wrapped in
            // one URLSpan with an empty target for link styling. Clicks reach onClick through the
            // listener below.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

                tos.setText(tos_text);
            } else {
                Spannable spannable = new SpannableString(tos_text);

                spannable.setSpan(new URLSpan(""), 0, spannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tos.setText(spannable, TextView.BufferType.SPANNABLE);
            }

            tos.setOnClickListener(this);
            DeviceInfo.styleDivider(findViewById(R.id.iv_sp0));
            DeviceInfo.styleDivider(findViewById(R.id.iv_sp1));
            DeviceInfo.styleDivider(findViewById(R.id.iv_sp2));
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
        // Created last, which is why onActivityResult and onRequestPermissionsResult check it for
        // null.
        m_permission_helper = new PermissionHelper(this);
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        return this.onCreateDialog(id, null);
    }

    @Override
    protected final Dialog onCreateDialog(int id, Bundle args) {
        if (id == 223422) {
            final AlertDialog.Builder a = new AlertDialog.Builder(this)
                    .setTitle(R.string.gender)
                    .setCancelable(false)
                    .setMessage(R.string.warning_gender_cant_be_changed)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface i,
                                                    int which) {
                                    i.dismiss();
                                }
                            });
            return a.create();
        }
        return null;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.first_time_new, menu);
        ThemeUtils.tintMenuIcons(menu);

        m_options_menu = menu;
        if (captchaRequired) {

            menu.findItem(R.id.action_login_or_register).setTitle(R.string.login);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * process action bar click event
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Form values are cleared only when idle, so a sign-up in progress keeps them;
            // birthday and genderCode are not reset here.
            if (ConnectionState.loginState == ConnectionState.loginStateIdle) {
                email = null;
                password = null;
                gender = -1;
                userName = null;
            }
            common.utils.NavigationUtils.navigateUp(this);
        } else if (id == R.id.action_login_or_register) {
            submitForm(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onPause() {
        super.onPause();

        isFinishing();
        // Only non-empty fields overwrite the static values, so emptying a field does not clear
        // what was stored. With neither box checked, gender becomes -1 and genderCode keeps its
        // old value.
        if (!isFinishing()) {
            String s;
            s = InputUtils.getTrimmedText(nameInput);
            if (s != null && s.length() > 0) {
                userName = s;
            }
            if (femaleCheckBox.isChecked()) {
                gender = 1;
                genderCode = 0;
            } else if (maleCheckBox.isChecked()) {
                gender = 0;
                genderCode = 1;
            } else {
                gender = -1;
            }

            s = emailInput.getText().toString().toLowerCase(Locale.ENGLISH).trim();
            if (s != null && s.length() > 0) {
                email = s;
            }
            s = passwordInput.getText().toString();
            if (s != null && s.length() > 0) {
                password = s;
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final PermissionHelper ph = m_permission_helper;
        // The helper gets the first chance at the result; the superclass sees it only when the
        // helper does not consume it.
        if (ph != null && ph.handlePermissionsResult(requestCode, permissions, grantResults, true)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * register for broadcasts and prepare data on ui
     */

    @Override
    protected final void onStart() {
        super.onStart();
        // Registered not exported, so only broadcasts from this app reach the receiver. The
        // restore steps below share one try, so an exception stops the remaining steps.
        ContextCompat.registerReceiver(this, statusReceiver, uiBroadcastFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        try {


            if (email != null && email.length() > 0) {
                emailInput.setText(email);
            }
            // Checking a box here goes through onCheckedChanged, under the same conditions for the
            // gender dialog.
            if (gender == 0) {
                if (!maleCheckBox.isChecked()) {
                    maleCheckBox.setChecked(true);
                }
            } else if (gender == 1) {
                if (!femaleCheckBox.isChecked()) {
                    femaleCheckBox.setChecked(true);
                }
            }
            if (password != null && password.length() > 0) {
                passwordInput.setText(password);
                passwordConfirmInput.setText(password);
            }

            if (userName != null && userName.length() > 0) {
                nameInput.setText(userName);
            }

            // Only timestamps greater than 1 are shown; 1 means no date has been picked.
            if (birthday > 1) {
                String str_value = DateFormat.getDateInstance().format(new Date(birthday));
                ((TextView) findViewById(R.id.tv_birthday)).setText(str_value);

            }
            if (ServiceStub.chatFiles != null

            ) {

                final Bitmap bitmap;
                // The avatar file is read from index 1 of ServiceStub.chatFiles. When it decodes,
                // the upload button is hidden and a circular preview is shown.
                try (FileInputStream in = new FileInputStream(ServiceStub.chatFiles[1])) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap != null) {
                    findViewById(R.id.bt_upload_avatar).setVisibility(View.GONE);
                    ((ImageView) findViewById(android.R.id.icon))
                            .setImageDrawable(RoundedDrawables.wrap(
                                    new CircleBitmapDrawable(this, bitmap)));
                }
            }

            // While a login or sign-up is running, submit stays disabled and the progress dialog
            // is shown again.
            if (ConnectionState.loginState != ConnectionState.loginStateIdle) {
                this.setSubmitEnabled(false);
                ActivityHelper.showProgressDialog(this);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected final void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with the registration in onStart; the progress dialog is closed so it does not
        // outlive the visible activity.
        unregisterReceiver(statusReceiver);
        ActivityHelper.dismissProgressDialog(this);
    }

    /**
     * Returns without marking anything when the field is empty or focusOwner is true. An invalid
     * address gets a warning icon error; a valid one is checked through IMWrap with an
     * EmailCheckCallback built with 2.
     */
    public static void validateEmail(FirstTimeNewUserActivity activity, final boolean focusOwner) {
        FirstTimeNewUserActivity a = activity;
        final String email = InputUtils.getTrimmedText(a.emailInput);
        if (email.length() == 0) {
            return;
        }
        if (focusOwner) {
            return;
        }
        if (!AppUtils.isValidEmail(email)) {
            final Drawable drawable = a.getResources()
                    .getDrawable(R.drawable.warning);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            a.emailInput.setError(
                    a.getString(R.string.error_invalid_email),
                    drawable);
        } else {
            IMWrap.getInstance().checkEmail(a, email,
                    true,
                    new EmailCheckCallback(a, 2));
        }
    }

    /**
     * Reads only the static fields, so they must be set first, as submitForm does. The result
     * comes back to onActivityResult under 1235.
     */
    static void openLocateActivity(FirstTimeNewUserActivity activity) {
        FirstTimeNewUserActivity a = activity;
        Intent intent = new Intent(a, LocateActivity.class
        );
        /*
         * 1: deviceId
         * 2: gender
         * 3: username
         * 4: gender_code
         * 5: email
         * 6: password
         */

        intent.putExtra("chrl.dt", deviceId);
        intent.putExtra("chrl.dt2", gender);
        intent.putExtra("chrl.dt3", userName);
        intent.putExtra("chrl.dt4", genderCode);
        intent.putExtra("chrl.dt5", email);
        intent.putExtra("chrl.dt6", password);
        a.startActivityForResult(intent, 1235);
    }

    static String getSignupDeviceId() {
        return deviceId;
    }

    /**
     * Hides the upload button and shows the bitmap as a circle in the preview view.
     */
    public static void setAvatarBitmap(FirstTimeNewUserActivity activity, Bitmap bitmap) {
        FirstTimeNewUserActivity a = activity;
        try {
            a.findViewById(R.id.bt_upload_avatar).setVisibility(View.GONE);
            a.m_preview_view
                    .setImageDrawable(RoundedDrawables.wrap(
                            new CircleBitmapDrawable(a, bitmap)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onBirthYearPicked(FirstTimeNewUserActivity activity, CharSequence[] years, int which) {
        // Only the date is set to 1 January of the chosen year; the time of day is the current one
        // from Calendar.getInstance.
        final int year = Integer.valueOf(years[which].toString());

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        long timestamp = calendar.getTimeInMillis();
        // keep the date after the earliest supported one
        if (timestamp <= -504921600000L) {
            timestamp = -504921599999L;
        }
        int age = AgeUtils.getAge(timestamp);
        if (age >= 18) {
            birthday = timestamp;
            final String str_value = DateFormat.getDateInstance().format(new Date(timestamp));
            ((TextView) activity.findViewById(R.id.tv_birthday)).setText(str_value);
        } else {
            AppUtils.showToast(R.string.title_birthday_more_than_eighteen, activity);
        }
    }

    /**
     * to prevent birthday picker dialog show up twice
     */
    public static void onBirthdayPicked(FirstTimeNewUserActivity activity, int year, int monthOfYear, int dayOfMonth) {
        FirstTimeNewUserActivity a = activity;
        // The first call after the picker opens stores its date; later calls in the same session
        // are ignored until onClick resets the flag. monthOfYear is 0-based, as Calendar.MONTH
        // expects.
        if (!a.birthdayPicked) {
            a.birthdayPicked = true;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            long timestamp = calendar.getTimeInMillis();
            // keep the date after the earliest supported one
            if (timestamp <= -504921600000L) {
                timestamp = -504921599999L;
            }
            int age = AgeUtils.getAge(timestamp);
            if (age >= 18) {
                birthday = timestamp;
                final String str_value = DateFormat.getDateInstance().format(new Date(timestamp));
                ((TextView) a.findViewById(R.id.tv_birthday)).setText(str_value);
            } else {
                AppUtils.showToast(R.string.title_birthday_more_than_eighteen, a);
            }
        }
    }

    private void showLoginMode() {
        // Turns the form into a login form: the captcha text fills the name field and locks it,
        // and the avatar, birthday, divider, email, password and gender rows are hidden.
        findViewById(R.id.id).setVisibility(View.VISIBLE);
        EditText et = (EditText) findViewById(R.id.et);
        if (captchaText != null && captchaText.length() > 0) {

            et.setText(captchaText);
            et.setEnabled(false);
        }
        findViewById(R.id.iv_sp0).setVisibility(View.GONE);
        findViewById(R.id.layout_avatar).setVisibility(View.GONE);
        findViewById(R.id.iv_sp1).setVisibility(View.GONE);
        findViewById(R.id.iv_sp2).setVisibility(View.GONE);
        findViewById(R.id.layout_birthday).setVisibility(View.GONE);
        //captha required hide email input and password input
        emailInput.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        passwordConfirmInput.setVisibility(View.GONE);
        // The gender row is hidden before female is checked, so onCheckedChanged's visibility test
        // skips the warning dialog.
        findViewById(R.id.layout_gender).setVisibility(View.GONE);
        femaleCheckBox.setChecked(true);
        maleCheckBox.setChecked(false);
        // The welcome-back toast shows at most once per process because the flag is static.
        if(!welcomeBackShown){
            welcomeBackShown =true;
            AppUtils.showToast(R.string.welcome_back,this);
        }
        ((Button) findViewById(R.id.bt_regsiter_2)).setText(R.string.login);
        Menu menu = m_options_menu;
        if (menu != null) {
            menu.findItem(R.id.action_login_or_register).setTitle(R.string.login);
        }
        getSupportActionBar().setTitle(R.string.welcome_back);
    }

    /**
     * Result 0 shows an OK icon and text as the field error; 1451 shows the email-exists text that
     * submitForm checks. Other results leave the field unchanged.
     */
    public static void showEmailStatus(FirstTimeNewUserActivity activity, int res) {
        FirstTimeNewUserActivity a = activity;
        try {
            if (res == 0) {
                final Drawable drawable = a.getResources()
                        .getDrawable(R.drawable.info_upload_ok);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                a.emailInput.setError(
                        a.getString(R.string.ok),
                        drawable);

            } else if (res == 1451) {
                final Drawable drawable = a.getResources()
                        .getDrawable(R.drawable.warning);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                a.emailInput.setError(
                        a.getString(R.string.error_email_exist),
                        drawable);
            }
        } catch (final Exception ignore) {

        }
    }

    /**
     * Static wrapper that switches to login mode; exceptions from the view updates are caught and
     * printed.
     */
    public static void switchToLogin(FirstTimeNewUserActivity activity) {
        FirstTimeNewUserActivity a = activity;
        try {
            a.showLoginMode();

        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Hides the given view and shows the bitmap as a circle in the preview view; exceptions are
     * ignored.
     */
    public static void setAvatarImage(FirstTimeNewUserActivity activity, View pv, Bitmap bitmap) {
        FirstTimeNewUserActivity a = activity;
        try {
            pv.setVisibility(View.GONE);
            a.m_preview_view
                    .setImageDrawable(RoundedDrawables.wrap(
                            new CircleBitmapDrawable(a, bitmap)));
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs off the UI thread, since it sleeps and sends a network request, and posts UI work
     * through runOnUiThread. A non-empty response stores captchaText, sets captchaRequired and
     * posts a ShowAvatarTask. An empty response only clears captchaRequired, and a null send posts
     * a FailureTask.
     */
    public static void fetchCaptcha(FirstTimeNewUserActivity activity, LoadCallback callback) {
        // first get captha

        FirstTimeNewUserActivity a = activity;
        try {
            Thread.sleep(100);
            final CaptchaRequest request = new CaptchaRequest(deviceId);
            if (request.send() != null) {
                String response_data = request.getResult();
                FirstTimeNewUserActivity cb = (FirstTimeNewUserActivity) callback;
                if (response_data != null && response_data.length() > 0) {
                    captchaText = response_data;
                    captchaRequired = true;
                    cb.runOnUiThread(new ShowAvatarTask(cb, 2));
                } else { //no captcha

                    captchaRequired = false;
                }
            } else {
                a.runOnUiThread(new FailureTask(4, a, "failed load captcha"));
            }
        } catch (Exception ignore) {
            // try once more
            try {
                // The retry runs once, without the delay; if it also throws, a FailureTask with
                // the same message is posted.
                final CaptchaRequest request = new CaptchaRequest(deviceId);
                if (request.send() != null) {
                    String response_data = request.getResult();
                    FirstTimeNewUserActivity cb = (FirstTimeNewUserActivity) callback;
                    if (response_data != null && response_data.length() > 0) {
                        captchaText = response_data;
                        captchaRequired = true;
                        cb.runOnUiThread(new ShowAvatarTask(cb, 2));
                    } else { //no captcha

                        captchaRequired = false;
                    }
                } else {
                    a.runOnUiThread(new FailureTask(4, a, "failed load captcha"));
                }
            } catch (Exception ign) {
                a.runOnUiThread(new FailureTask(4, a, "failed load captcha"));
            }

        }
    }

}
