/*
 * Binds a phone number to the account after checking the number, the password and an SMS code on
 * the device before any request is made. The send-code button passes an "86"-prefixed number to
 * IMWrap, disables itself and starts a countdown on CountdownHandler. At the end of the countdown
 * every input is enabled again. The bind button calls IMWrap.bindPhone with a RegisterCallback,
 * whose RegisterResultTask saves the number and password and finishes with RESULT_OK on status 0.
 * Errors come back through the binder callback, the result task and broadcasts received between
 * onStart and onStop, and are shown as toasts or dialogs.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.chatview.ViewHelper;

import app.adapter.CountryListAdapter;
import app.util.Logger;
import app.util.UrlBuilder;
import common.utils.Navigator;
import common.utils.AppUtils;

/**
 * Request for a phone number for account binding
 */
public class BindPhoneActivity extends SwipeActionBarActivity implements View.OnClickListener {

    private EditText mobileInput, passwordInput, passwordConfirmInput ;
    EditText codeInput;
    private TextView secondsLeftView;
    /**
     * True when the new password must be typed twice (intent extra "chrl.dt2", default true). When
     * false, the typed password must equal the one stored in AppPrefs, if one is stored.
     */
    private boolean confirmPasswordMode;
    /**
     * Chooses which IMWrap request sends the verification code and whether the title reads as a
     * mobile change (intent extra "chrl.dt3", default true).
     */
    private boolean useNewApi;
    private View sendCodeButton;
    private View layoutRoot;

    /**
     * Binder callback for the send-code request. notifyTask can run off the main thread, so all UI
     * work is posted with runOnUiThread. Status 0 shows a confirmation dialog, and 1451, 195 and
     * 119 each have their own toast. Any other code is reported as a connection error. It never
     * stops the countdown, so the send button stays disabled until the countdown ends.
     */
    private final ITaskCallback.Stub sendCodeCallback = new ITaskCallback.Stub() {

        @Override
        public void notifyTask(final int code, final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (code == 0) {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(BindPhoneActivity.this);
                            builder.setTitle(R.string.mobile_verification_sent);
                            builder.setMessage(R.string.mobile_verification_code_sent);
                            builder.setCancelable(true);
                            // The positive button only closes the dialog.
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            builder.create().show();
                        } else if (code == 1451) {
                            AppUtils.showToast(BindPhoneActivity.this, R.string
                                    .error_phone_already_registered);
                        } else if (code == 195) {
                            AppUtils.showToast(BindPhoneActivity.this, R.string
                                    .msg_status_send_failed);
                        } else if(code == 119) {
                            AppUtils.showToast(BindPhoneActivity.this,  R.string
                                    .verification_failed);
                        } else {
                            AppUtils.showToast(BindPhoneActivity.this, R.string
                                    .error_not_connected);
                        }
                    } catch (Exception e) {
                        Logger.logException("BindPhoneAct",  e);
                    }
                }
            });
        }
    };

    /**
     * Handles both buttons. Each path checks its inputs in a fixed order and returns at the first
     * failure with a toast, so no request goes out unless every check passes.
     */
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.bt_send_verification_code) {

            final String phone = mobileInput.getText().toString();
            // The local number must be exactly 11 characters. A 10-character entry is rejected
            // here, even though the focus check accepts 5 to 16 characters.
            if (phone.length() != 11) {
                AppUtils.showToast(this, R.string.mobile_number_invalid);
                return;
            }
            // In confirm mode the password needs at least 4 characters and an exact match with the
            // confirmation field. Otherwise it must be non-empty and, when AppPrefs holds a
            // password, equal to it. With nothing stored, any non-empty password passes.
            if (confirmPasswordMode) {
                if (passwordInput.getText().toString().length() < 4 || !passwordInput.getText()
                        .toString().equals(passwordConfirmInput.getText().toString())) {
                    AppUtils.showToast(this, R.string.error_invalid_password);
                    return;
                }
            } else {
                final String pwd = passwordInput.getText().toString();
                if (pwd.length() == 0) {
                    AppUtils.showToast(this, R.string.error_wrong_password);
                    return;
                }
                final String prefPwd = AppPrefs.getPassword(this);
                if (prefPwd != null && prefPwd.length() > 0) {
                    if (!pwd.equals(prefPwd)) {
                        AppUtils.showToast(this, R.string.error_wrong_password);
                        return;
                    }
                }

            }
            // The same "86" prefix is joined to the number again for the bind request, so both
            // requests carry the same full number.
            final String full = UrlBuilder.concat( "86" ,phone);

            // Only the send button is disabled here. The countdown started next enables it again,
            // together with every other control, after its last tick.
            sendCodeButton.setEnabled(false);
            // Starts the countdown by putting 45 in the message's what field. The first tick
            // arrives one second later and shows 44.
            countdownHandler.sendEmptyMessageDelayed(45, 1000);
            // The typed password goes with either request. The second call also passes the "CN"
            // region and a false flag.
            if (useNewApi) {
                IMWrap.getInstance().fetchGroupProfile(this, passwordInput.getText().toString(), full, sendCodeCallback);
            } else {
                IMWrap.getInstance().sendBuddyRequest(this, full, "CN", sendCodeCallback, false, passwordInput.getText().toString());
            }
            return;

        } else if (id == R.id.bt_verify_register) {
            // The bind path checks the password in its own order. In confirm mode it checks for
            // empty, then a mismatch, then fewer than 4 characters, each with its own message.
            // Otherwise it checks for fewer than 4 characters, then a mismatch with the stored
            // password.
            String pwd = null;
            if (confirmPasswordMode) {
                pwd = passwordInput.getText().toString();
                if (pwd.length() == 0) {
                    AppUtils.showToast(this, R.string.error_invalid_password);
                    return;
                }

                if (!passwordConfirmInput.getText().toString().equals(pwd)) {
                    AppUtils.showToast(this, R.string.error_password_not_match);
                    return;
                }

                if (pwd.length()<4) {
                    AppUtils.showToast(this, R.string.error_password_too_short);
                    return;
                }
            } else {
                pwd = passwordInput.getText().toString();
                if (pwd.length() < 4) {
                    AppUtils.showToast(this, R.string.error_invalid_password);
                    return;
                }
                final String prefPwd = AppPrefs.getPassword(this);
                if (prefPwd != null && prefPwd.length() > 0) {
                    if (!pwd.equals(prefPwd)) {
                        AppUtils.showToast(this, R.string.error_wrong_password);
                        return;
                    }
                }

            }

            final String code = codeInput.getText().toString();
            // Codes shorter than 3 characters are rejected before the phone number is checked
            // again.
            if (code.length() < 3) {
                AppUtils.showToast(this, R.string.mobile_verification_invalid);
                return;
            }

            final String phone = mobileInput.getText().toString();
            if (phone.length() != 11) {
                AppUtils.showToast(this, R.string.mobile_number_invalid);
                return;
            }
            final String full = UrlBuilder.concat("86", phone);
            // The RegisterCallback keeps the full number and the password. On status 0 its result
            // task saves them to AppPrefs and finishes this screen with RESULT_OK. The result
            // arrives later, and this method returns at once.
            IMWrap.getInstance().bindPhone(this, full, code, null, pwd,
                    new RegisterCallback(this, full, pwd));
            return;

        }
    }

    /**
     * Counts down by posting itself again. Each message carries the seconds left in what: a what
     * of 45 shows 44 and posts 44, and so on. A what of 1 clears the label and enables every
     * control, about 45 seconds after the first post.
     */
    private final class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                final int seconds = msg.what;
                if (seconds == 1) {
                    secondsLeftView.setText("");
                    setControlsEnabled(true);
                } else {
                    secondsLeftView.setText(String.valueOf(seconds - 1));
                    this.sendEmptyMessageDelayed(seconds - 1, 1000);
                }
            } catch (Exception e) {
                Logger.logException("BindPhoneAct", e);
            }


        }
    }
        /**
         * Created while the activity is constructed on the main thread, so handleMessage runs
         * there and may touch views. Pending ticks are removed in onDestroy.
         */
        private final Handler countdownHandler = new CountdownHandler();

        /**
         * Turns all inputs and both buttons on or off together. Enabling also dismisses the shared
         * waiting dialog, and disabling shows it.
         */
        private void setControlsEnabled(final boolean enabled) {
        sendCodeButton.setEnabled(enabled);
        mobileInput.setEnabled(enabled);
        codeInput.setEnabled(enabled);
        passwordInput.setEnabled(enabled);
        passwordConfirmInput.setEnabled(enabled);
        findViewById(R.id.bt_verify_register).setEnabled(enabled);
        if(enabled) {
            ActivityHelper.dismissWaitingDialog();
        }else {
            ActivityHelper.showWaitingDialog(this, R.string.retrieving_location);

        }
    }

    /**
     * For request 1235, RESULT_OK is passed up and the screen finishes. RESULT_FIRST_USER keeps
     * the screen open and enables the controls. Any other result code also finishes. Other request
     * codes go to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent
            data) {
        try {
            if (requestCode == 1235) {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == RESULT_FIRST_USER) {
                    setControlsEnabled(true);
                } else {
                    finish();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e("BindPhoneAct", "ERROR in BindPhone onActRet!");
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the two form sections, the code field and the bind button as one group. The
     * return value is always true.
     */
    private boolean setLayoutsVisible(final boolean isUsingHermes) {
            if (isUsingHermes) {

                findViewById(R.id.layout_part1).setVisibility(View.GONE);
                findViewById(R.id.layout_part2).setVisibility(View.GONE);
                findViewById(R.id.et_verification_code).setVisibility(View.GONE);
                findViewById(R.id.bt_verify_register).setVisibility(View.GONE);

            } else {
                findViewById(R.id.layout_part1).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_part2).setVisibility(View.VISIBLE);
                findViewById(R.id.et_verification_code).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_verify_register).setVisibility(View.VISIBLE);

            }
            return true;
    }

    /**
     * Reacts to two broadcast actions while the screen is started. "chrl.aem" carries an error
     * code in "chrl.dt" (-1 if absent), and "chrl.acsm" carries a text message under the same key.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                final Activity activity = BindPhoneActivity.this;
                if (action.equals("chrl.aem")) {
                    final int err = intent.getIntExtra("chrl.dt", -1);
                    // 404 asks the user to update and starts the APK download before closing. 1451
                    // also closes the screen. The other codes keep it open so the user can retry.
                    if (err == 404) {
                        AppUtils.showToast(activity, R.string.please_update_to_latest_version);

                        ActivityHelper.toggleApkDownload(activity, "com.velbetro.sayhi");

                        activity.finish();
                    } else if (err == 1451) {
                        AppUtils.showToast(activity, R.string.error_phone_already_registered);
                        activity.finish();
                    } else if (err == 193) {
                        // invalid, should retry
                        AppUtils.showToast(activity, R.string.mobile_verification_wrong);
                    }else if (err == 119) {
                        AppUtils.showToast(activity, R.string.error_wrong_password);
                    } else if (err == 119) {
                        AppUtils.showToast(activity, R.string.error_wrong_password);
                    } else if(err == 217) {
                        AppUtils.showToast(activity, R.string.error_same_phone_number_bound);
                    } else {
                        ViewHelper.showErrorFromIntent(activity, intent);
                    }

                    // Every error branch reaches this point, so the waiting dialog is dismissed
                    // and the controls are enabled even after finish was called.
                    ActivityHelper.dismissWaitingDialog();
                    setControlsEnabled(true);
                    return;
                }

                // Actions other than the two registered ones are ignored. A null action throws,
                // and the exception is only logged.
                if (action.equals("chrl.acsm")) {
                    AppUtils.showLongMessage(activity, intent.getStringExtra("chrl.dt"));
                }
            } catch (Exception e) {
                Log.e("BindPhoneAct", "ERROR in onReceive");
                e.printStackTrace();
            }
        }
    };

    /**
     * Built once in the constructor with both actions and reused for each registration in onStart.
     */
    private final IntentFilter intentFilter;

    public BindPhoneActivity() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("chrl.aem");
        filter.addAction("chrl.acsm");
        this.intentFilter = filter;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new CountryListAdapter(this);
        final Intent intent = getIntent();

        confirmPasswordMode = intent.getBooleanExtra("chrl.dt2", true);
        useNewApi = intent.getBooleanExtra("chrl.dt3", true);

        layoutRoot = ThemeUtils.inflateThemedLayout(this, R.layout.bind_phone);
        ThemeUtils.applyBackgroundColor(layoutRoot.findViewById(R.id.layout));

        mobileInput = (EditText) findViewById(R.id.et_mobile_number);
        ThemeUtils.applyEditTextTint(mobileInput);

        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int l = mobileInput.getText().toString().length();
                // When the field loses focus, a length outside 5 to 16 characters shows an error
                // with a warning icon. setError needs bounds already set on the icon, which is why
                // they are set first.
                if (!hasFocus && (l < 5 || l > 16)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.warning);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    mobileInput.setError(getString(R.string.mobile_number_invalid), drawable);
                }
            }
        });


        codeInput = (EditText) findViewById(R.id.et_verification_code);
        ThemeUtils.applyEditTextTint(codeInput);

        codeInput.setOnFocusChangeListener(new MobileFocusValidator(this));
        sendCodeButton = findViewById(R.id.bt_send_verification_code);
        ThemeUtils.applyTintToView(sendCodeButton);
        sendCodeButton.setOnClickListener(this);

        secondsLeftView = (TextView) findViewById(R.id.tv_secs_left);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        ThemeUtils.applyEditTextTint(passwordInput);

        passwordConfirmInput = (EditText) findViewById(R.id.et_pwd_confirm);
        ThemeUtils.applyEditTextTint(passwordConfirmInput);

        // Without confirm mode the second password field is hidden, but it is still turned on and
        // off with the other controls.
        if (!confirmPasswordMode) {
            passwordConfirmInput.setVisibility(View.GONE);
        }

        // When the password field loses focus, it checks for empty, then fewer than 4 characters,
        // then compares with the confirmation. A match clears the confirmation's error. A mismatch
        // is flagged only once something has been typed in the confirmation field.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (passwordInput.getText().toString().equalsIgnoreCase("")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.warning);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        passwordInput.setError(getString(R.string.group_error_should_not_be_empty), drawable);
                    } else if (passwordInput.getText().toString().length() < 4) {
                        Drawable drawable = getResources().getDrawable(R.drawable.warning);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        passwordInput.setError(getString(R.string.error_password_too_short), drawable);
                    } else if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                        passwordConfirmInput.setError("", null);
                    } else if (passwordConfirmInput.getText().toString().length() > 0) {
                        Drawable drawable = getResources().getDrawable(R.drawable.warning);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        passwordConfirmInput.setError(getString(R.string.error_password_not_match), drawable);
                    }
                }
            }
        });
        passwordConfirmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // A mismatch is flagged only when a password has been typed, so leaving the
                // confirmation field first shows nothing.
                if (passwordInput.getText().length() != 0 && !hasFocus) {
                    if (!passwordConfirmInput.getText().toString().equals(passwordInput.getText().toString())) {
                        Drawable drawable = getResources().getDrawable(R.drawable.warning);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        passwordConfirmInput.setError(getString(R.string.error_password_not_match), drawable);
                    }
                }
            }
        });
        Button bindVerify = (Button) findViewById(R.id.bt_verify_register);
        ThemeUtils.applyTintToView(bindVerify);

        // The new-API mode retitles the screen as a mobile change.
        if(useNewApi) {
            getSupportActionBar().setTitle(R.string.change_mobile);
        }
        bindVerify.setOnClickListener(this);
        if (useNewApi) {
            setLayoutsVisible(false);
        } else {
            setLayoutsVisible(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none reaches a destroyed activity.
        countdownHandler.removeCallbacksAndMessages(null);
        try {
            // Recycles every bitmap in the static flag cache, then empties the cache. Any
            // exception during this cleanup is swallowed.
            final int len = CountryListAdapter.flagCache.size();
            for (int i = 0; i < len ; i++) {
                final int key = CountryListAdapter.flagCache.keyAt(i);
                CountryListAdapter.flagCache.get(key).getBitmap().recycle();
            }
            CountryListAdapter.flagCache.clear();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home finishes with the navigator's transition. Every other item is also reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            Navigator.finishWithTransition(this, false);
            return true;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        final IMWrap dataHub = IMWrap.getInstance();
        // If IMWrap reports a registration in progress, a cancelable waiting dialog is shown on
        // each start.
        if (dataHub.isRegistering() != ServiceStub.unsetValue) {
            ActivityHelper.showCancelableWaiting(this, R.string.please_wait);
        }
        // Registered as not exported, so broadcasts from other apps are not delivered. It is
        // paired with the unregister in onStop.
        androidx.core.content.ContextCompat.registerReceiver(this, actionReceiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(actionReceiver);
    }

}
