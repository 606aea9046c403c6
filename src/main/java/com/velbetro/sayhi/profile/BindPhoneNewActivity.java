/*
 * Runs the screen that binds a phone number to the signed-in account. A send-code click checks the
 * password and number, then asks the server whether the number is allowed. onPhoneCheckResult then
 * either starts phone verification through PhoneVerifier or asks the server to send an SMS code.
 * In the SMS path, onCodeSent reveals the code field and starts a resend countdown, and the verify
 * click binds using the stored verificationId. In both paths pendingPassword, saved during the
 * send-code click, carries the password through the later asynchronous callbacks, and onBindResult
 * saves the account and closes the screen on success.
 */
package com.velbetro.sayhi.profile;

import com.velbetro.sayhi.ServiceStub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.BindPhoneTask;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.VerifyCodeTask;

import app.adapter.CountryListAdapter;

import callbacks.FirebaseVerifyCallback;
import callbacks.MobileNumberFocusListener;
import callbacks.PasswordConfirmFocusListener;
import callbacks.PasswordFocusListener;
import callbacks.PhoneCheckCallback;
import callbacks.SendCodeCallback;
import callbacks.VerificationCodeFocusListener;
import callbacks.VerifyCodeCallback;

import common.utils.AppUtils;
import common.utils.NavigationUtils;
import common.utils.PhoneBindRequest;
import common.utils.PhoneVerifier;

import ui.DeviceInfo;
import ui.ViewHelper;

public class BindPhoneNewActivity extends SwipeActionBarActivity implements View.OnClickListener {

	public static final int NONE;

	private CountryListAdapter countryAdapter;

	private Spinner countrySpinner;

	/**
	 * Validated by the focus listeners set in onCreate and checked again when the send-code button
	 * is clicked.
	 */
	private EditText mobileNumberInput, verificationCodeInput,passwordInput, passwordConfirmInput;

	private Button verifyButton;

	private View sendCodeButton;

	private View rootView;

	/**
	 * True when the user sets a new password and must type it twice. False when the single field
	 * only confirms the stored password.
	 */
	private boolean confirmPassword;

	/**
	 * Password that passed validation in onClick, kept for the bind requests that the later
	 * callbacks issue.
	 */
	private String pendingPassword;
	/**
	 * Id received in onCodeSent and sent, together with the typed code, when the verify button is
	 * clicked.
	 */
	private String verificationId;

	private TextView countdownView;

	/**
	 * At most one countdown runs: onCodeSent cancels any earlier timer before starting a new one,
	 * and onDestroy cancels it.
	 */
	private CountDownTimer countDownTimer = null;

	static {
		NONE = 0;
	}

	/**
	 * Flags codes shorter than 3 characters only when the field loses focus, so the user is not
	 * interrupted while typing.
	 */
	public static void onVerificationCodeFocusChanged(BindPhoneNewActivity activity, boolean hasFocus) {
		int length = activity.verificationCodeInput.getText().toString().length();
		if (!hasFocus && length < 3) {
			Drawable drawable = activity.getResources().getDrawable(R.drawable.warning);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			activity.verificationCodeInput.setError(activity.getString(R.string.mobile_verification_invalid), drawable);
		}
	}

	/**
	 * Acts only when the result is an Integer. A non-zero code shows the matching error. Status 2
	 * goes through PhoneVerifier, status 1 asks the server for an SMS code, and any other status
	 * is reported as invalid.
	 */
	public static void onPhoneCheckResult(int code, BindPhoneNewActivity activity, Object result, String phone) {
		if (result instanceof Integer) {
			if (code == 0) {
				SharedPreferences prefs = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE);
				// binding attempts are counted per day
				String countKey = "bndPhCnt" + TrackingInstant.now() / 86400000L;
				int count = prefs.getInt(countKey, 0);
				// The count only grows by one per attempt, so it reaches exactly 3 and blocks any
				// further attempt that day.
				if (count == 3) {
					ActivityHelper.dismissProgress(activity);
					AppUtils.showLongToast(R.string.error_daily_limit_reached, activity);
				} else {
					int status = (Integer) result;
					if (status == 2) {
						ActivityHelper.dismissProgress(activity);
						String verifiedPhone = "";
						try {
							try {
								// If reading the number throws SecurityException, verifiedPhone
								// stays empty, the comparison fails and a fresh verification
								// starts.
								verifiedPhone = PhoneVerifier.getPhoneNumber();
							} catch (SecurityException e) {}
							// If PhoneVerifier already holds this same number, the bind request is
							// submitted at once instead of verifying again.
							if (phone.equals(verifiedPhone)) {
								String pwd = activity.pendingPassword;
								FirebaseVerifyCallback callback = new FirebaseVerifyCallback(activity, 0);
								String number = PhoneVerifier.getPhoneNumber();
								PhoneVerifier.submit(new PhoneBindRequest(activity, callback, number, pwd));
							} else {
								PhoneVerifier.startVerification(activity, phone);
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
							AppUtils.showToast(R.string.error_try_later, activity);
						}
						// Counted even when PhoneVerifier threw, since the increment sits after
						// the try/catch.
						prefs.edit().putInt(countKey, count + 1).apply();
					} else if (status == 1) {
						// The progress dialog stays up here; onCodeSent dismisses it whether or
						// not the code was sent.
						String pwd = activity.pendingPassword;
						IMWrap.getInstance();
						SendCodeCallback callback = new SendCodeCallback(0, activity, phone);
						if (AppUtils.checkConnection(activity)) {
							AppConfig.executor.execute(new BindPhoneTask(6, phone, pwd, callback));
						}
						prefs.edit().putInt(countKey, count + 1).apply();
					} else {
						ActivityHelper.dismissProgress(activity);
						AppUtils.showToast(R.string.error_invalid, activity);
					}
				}
			} else {
				ActivityHelper.dismissProgress(activity);
				activity.showErrorCode(code);
			}
		}
	}

	public static void onMobileNumberFocusChanged(BindPhoneNewActivity activity, boolean hasFocus) {
		int length = activity.mobileNumberInput.getText().toString().length();
		// Accepts 5 to 16 characters, the same range that onClick enforces, where onClick also
		// requires digits only.
		if (!hasFocus && (length < 5 || length > 16)) {
			Drawable drawable = ResourcesCompat.getDrawable(activity.getResources(),
					R.drawable.warning, null);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			activity.mobileNumberInput.setError(activity.getString(R.string.mobile_number_invalid), drawable);
		}
	}

	/**
	 * On success, saves the account under the current number with the new phone and password, then
	 * returns RESULT_OK to the caller.
	 */
	public static void onBindResult(BindPhoneNewActivity activity, int code, String phone, String password) {
		if (code == 0) {
			AppPrefs.saveAccount(AppPrefs.getHiNo(activity), activity, phone, password,
					AppPrefs.getAccountInfo(activity));
			AppUtils.showLongToast(R.string.mobile_verification_succeed, activity);
			activity.setResult(RESULT_OK);
			NavigationUtils.finishActivity(activity);
		} else {
			activity.showErrorCode(code);
		}
	}

	public static void onCodeSent(BindPhoneNewActivity activity, int code, String id) {
		if (code == 0) {
			AppUtils.showToast(R.string.mobile_verification_code_sent, activity);
			activity.verificationCodeInput.setVisibility(View.VISIBLE);
			activity.verifyButton.setVisibility(View.VISIBLE);
			activity.verificationId = id;
			if (activity.countDownTimer != null) {
				activity.countDownTimer.cancel();
				activity.countDownTimer = null;
			}
			// Shows the starting value of the resend countdown while the send button is disabled.
			activity.countdownView.setText(String.valueOf(45L));
			activity.sendCodeButton.setEnabled(false);
			(activity.countDownTimer = new ResendCountDownTimer(activity, 1000)).start();
		} else {
			activity.showErrorCode(code);
		}
		ActivityHelper.dismissProgress(activity);
	}

	public static void onPasswordConfirmFocusChanged(BindPhoneNewActivity activity, boolean hasFocus) {
		// Checks only when a password has been entered and the confirm field has lost focus.
		if (activity.passwordInput.getText().length() != 0 && !hasFocus
				&& !activity.passwordConfirmInput.getText().toString().equals(activity.passwordInput.getText().toString())) {
			Drawable drawable = activity.getResources().getDrawable(R.drawable.warning);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			activity.passwordConfirmInput.setError(activity.getString(R.string.error_password_not_match), drawable);
		}
	}

	/**
	 * Checks in this order: empty, then shorter than 4, then whether it matches the confirm field.
	 * A match clears the confirm field's error, and a mismatch is flagged only if the confirm
	 * field already has text.
	 */
	public static void onPasswordFocusChanged(BindPhoneNewActivity activity, boolean hasFocus) {
		if (!hasFocus) {
			if (activity.passwordInput.getText().toString().equalsIgnoreCase("")) {
				Drawable drawable = activity.getResources().getDrawable(R.drawable.warning);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				activity.passwordInput.setError(activity.getString(R.string.group_error_should_not_be_empty),
						drawable);
			} else if (activity.passwordInput.getText().toString().length() < 4) {
				Drawable drawable = activity.getResources().getDrawable(R.drawable.warning);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				activity.passwordInput.setError(activity.getString(R.string.error_password_too_short), drawable);
			} else if (activity.passwordInput.getText().toString().equals(activity.passwordConfirmInput.getText().toString())) {
				activity.passwordConfirmInput.setError("", null);
			} else if (activity.passwordConfirmInput.getText().toString().length() > 0) {
				Drawable drawable = activity.getResources().getDrawable(R.drawable.warning);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				activity.passwordConfirmInput.setError(activity.getString(R.string.error_password_not_match), drawable);
			}
		}
	}

	/**
	 * Package-level accessors that give other classes in this package the private views that the
	 * countdown updates.
	 */
	static View getSendCodeButton(BindPhoneNewActivity activity) {
		return activity.sendCodeButton;
	}

	static TextView getCountdownView(BindPhoneNewActivity activity) {
		return activity.countdownView;
	}

	/**
	 * Turns server result codes into messages. Zero is silent, and any code not listed gets a
	 * generic "try later" toast.
	 */
	private void showErrorCode(final int code) {
		if (code == 0) {
			return;
		}
		else if (code == 1451) {
			AppUtils.showLongToast(R.string.error_phone_already_registered, this);
		} else if (code == 1452) {
			AppUtils.showLongToast(R.string.error_already_verified,  this);
		}
		else if (code == 119) {
			AppUtils.showLongToast(R.string.error_wrong_password,  this);
		}
		else if (code == 195) {
			AppUtils.showLongToast(R.string.msg_status_send_failed,  this);
		}
		else if (code == 209) {
			AppUtils.showLongToast(R.string.bind_failed_account_banned,  this);
		}
		else {
			AppUtils.showToast(R.string.error_try_later,  this);
		}
	}

	@Override
	protected final void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		// Request 101 is handled entirely here. The outcome is reported to PhoneVerifier, and a
		// cancelled or failed result stops the flow.
		if (requestCode == 101) {
			String token = null;
			if (resultCode == RESULT_OK) {
				PhoneVerifier.reportResult(2,  this);
			} else {
				PhoneVerifier.reportResult(1,  this);
				return;
			}

			final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			if (user != null) {
				token = user.getUid();
			}
			// The Firebase uid only gates the submit: with no signed-in Firebase user, nothing is
			// sent.
			if (!TextUtils.isEmpty(token)) {
				final String pwd = pendingPassword;
				PhoneVerifier.submit(
						new PhoneBindRequest(this,  new FirebaseVerifyCallback(this,0),
								PhoneVerifier.getPhoneNumber(), pwd));
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == 
				R.id.bt_send_verification_code) {
			String password = null;
			String tmpPwd = passwordInput.getText().toString();

			// Runs three checks in order: not empty, at least 4 characters, then either a match
			// with the confirm field or a match with the stored password.
			if (TextUtils.isEmpty(tmpPwd)) {
				AppUtils.showLongToast(R.string.error_invalid_password,  this);
			} else if (tmpPwd.length() < 4) {
				AppUtils.showLongToast(R.string.error_password_too_short,  this);
			} else if (confirmPassword) {
				String pwd2 = passwordConfirmInput.getText().toString();
				if (tmpPwd.equals(pwd2)) {
					password = tmpPwd;
				} else {
					AppUtils.showLongToast(R.string.error_password_not_match,  this);
				}
			} else {
				String pwd = AppPrefs.getPassword(this);
				int type = AppPrefs.getLoginType(this);
				// Any typed password is accepted when none is stored or the login type is neither
				// 0 nor 1. Otherwise it must equal the stored one, e.g. stored "abcd" and typed
				// "abce" gives the wrong-password toast.
				if (TextUtils.isEmpty(pwd) || (type != 1
						&& type != 0)) {
					password = tmpPwd;
				} else {
					if (tmpPwd.equals(pwd)) {
						password = tmpPwd;
					} else {
						AppUtils.showLongToast(R.string.error_wrong_password,  this);
					}
				}
			}

			if (TextUtils.isEmpty(password)) {
				return;
			}

			String phoneNum = null;
			String tmpPhoneNum = mobileNumberInput.getText().toString();
			int l = tmpPhoneNum.length();
			// Rejects numbers shorter than 5, longer than 16, or containing anything but digits,
			// e.g. "+1234567" fails because of the plus sign.
			if (l < 5 || l > 16 || !TextUtils.isDigitsOnly(tmpPhoneNum)) {
				AppUtils.showLongToast(R.string.mobile_number_invalid,  this);
			} else {
				phoneNum = tmpPhoneNum;
			}
			if (TextUtils.isEmpty(phoneNum)) {
				return;
			}
			final int spinnerPos = countrySpinner.getSelectedItemPosition();
			final String countryCode = countryAdapter.getCountryCode(spinnerPos);
			final String dialCode = countryAdapter.getCountryName(countrySpinner.getSelectedItemPosition());
			// Saved before the remaining checks so that every later callback in the flow reads the
			// same password.
			pendingPassword = password;
			// dial code followed by the local number
			final String fullNumber = dialCode + phoneNum;

			if (!ConnectionState.isConnected()) {
				AppUtils.showToast(R.string.error_not_connected,  this);
				return;
			}			

			IMWrap.getInstance();
			long accountFlags = ServiceStub.userType;
			// Binding is refused unless the account's flags show an email that is both bound and
			// verified.
			if(!Buddy.isEmailBound(accountFlags) || !Buddy.isEmailVerified(accountFlags)) {
				AppUtils.showToast(R.string.verify_email_first,  this);
				return;
			}
			ActivityHelper.showProgress(R.string.please_wait, this);
			IMWrap.getInstance();
			// The server's answer to this number check is handled by PhoneCheckCallback, which is
			// built with the full number.
			PhoneCheckCallback callback = new PhoneCheckCallback(this, fullNumber, 2);
			if (AppUtils.checkConnection(this)) {
				AppConfig.executor.execute(new VerifyCodeTask(1, callback, fullNumber, countryCode));
			}

		} else if (id == R.id.bt_verify_register) {
			String vc = verificationCodeInput.getText().toString();
			// Needs at least 3 characters, matching the limit in onVerificationCodeFocusChanged,
			// before sending the bind with the stored verificationId.
			if (!TextUtils.isEmpty(vc) && vc.length() >= 3)  {
				final String token = verificationId;
				final String pwd = pendingPassword;

				IMWrap.getInstance();
				IMWrap.bind(this,
						new VerifyCodeCallback(this,token,pwd)
						,token,vc,pwd,false);
			} else {
				AppUtils.showLongToast(R.string.mobile_verification_invalid,  this);
			}
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setTranslucentStatus(this,true);
		countryAdapter = new CountryListAdapter(this);

		Intent intent = getIntent();
		// The flag defaults to true, so the password must be typed twice unless the caller turns
		// this off.
		this.confirmPassword=intent.getBooleanExtra("chrl.dt2", true);
		rootView = ViewHelper.inflateContent(this,
				R.layout.bind_phone,true,false);

		ViewHelper.styleLayout(rootView.findViewById(R.id.layout));

		if (DeviceInfo.needsOpaqueStatusBar()) {
			AppUtils.setTranslucentStatus(this,false);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			rootView.setBackgroundColor(ViewHelper.getBackgroundColor(this));
		}

		String phoneCountryCode=intent.getStringExtra("chrl.dt3");

		DeviceInfo.styleSpinner(countrySpinner = (Spinner) findViewById(R.id.sp_country_list));
		countrySpinner.setAdapter(countryAdapter);

		// Selects a country by location first. A valid country code found below overrides that
		// choice, and an unknown code (index -1) leaves it.
		countryAdapter.selectLocationCountry(countrySpinner);

		if (TextUtils.isEmpty(phoneCountryCode)){
			MyLocation location = TrackingInstant.location;
			if (location != null) {
				phoneCountryCode = location.countryCode;
			} else {
				phoneCountryCode = null;
			}
		}else {
			// A country code supplied by the caller fixes the country, so the spinner is locked.
			countrySpinner.setEnabled(false);
		}
		if (phoneCountryCode != null) {
			int  pos = countryAdapter.getCountryCodes().indexOf(phoneCountryCode);

			if (pos >= 0) {
				countrySpinner.setSelection(pos);
			}
		}


		ViewHelper.styleEditText(mobileNumberInput=(EditText) findViewById(R.id.et_mobile_number));
		mobileNumberInput.setOnFocusChangeListener(new MobileNumberFocusListener(this));

		ViewHelper.styleEditText(verificationCodeInput=(EditText) findViewById(R.id.et_verification_code));
		// The code field and the verify button stay hidden until onCodeSent reports that a code
		// was sent.
		verificationCodeInput.setVisibility(View.GONE);
		verificationCodeInput.setOnFocusChangeListener(new VerificationCodeFocusListener(this));

		DeviceInfo.styleButton(sendCodeButton=findViewById(
				R.id.bt_send_verification_code));
		sendCodeButton.setOnClickListener(this);

		countdownView = (TextView) findViewById(R.id.tv_secs_left);

		ViewHelper.styleEditText(passwordInput=(EditText) findViewById(R.id.et_pwd));
		ViewHelper.styleEditText(passwordConfirmInput=(EditText) findViewById(R.id.et_pwd_confirm));

		if(!confirmPassword) {
			passwordConfirmInput.setVisibility(View.GONE);
			// In this mode the single field is compared with the stored password in onClick.
			passwordInput.setHint(R.string.input_password_to_confirm);
		}

		passwordInput.setOnFocusChangeListener(new PasswordFocusListener( this));
		passwordConfirmInput.setOnFocusChangeListener(new PasswordConfirmFocusListener(this));

		verifyButton=(Button) findViewById(R.id.bt_verify_register);
		DeviceInfo.styleButton(verifyButton);
		verifyButton.setVisibility(View.GONE);

		verifyButton.setOnClickListener(this);

	}



	@Override
	protected final void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		try {

			// Below Android N the cached flag bitmaps are recycled before the cache is emptied.
			// The cache is static, so clearing it affects every user of CountryListAdapter, and
			// any exception here is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				int sz = CountryListAdapter.flagCache.size();
				for (int index = 0; index < sz; ++index) {
					CountryListAdapter.flagCache.get(CountryListAdapter.flagCache.keyAt(index)).getBitmap().recycle();
				}
			}

			CountryListAdapter.flagCache.clear();
		} catch (Exception e) {}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==android.R.id.home) {
			NavigationUtils.finishActivity(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
