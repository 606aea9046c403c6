/*
 * Runs a sign-up form that registers a new account by mobile phone number and SMS verification
 * code, or, when opened with the "chrl.dt" extra, only collects name, gender, avatar and birthday
 * and hands them back to the caller. The send-code button asks IMWrap for a code and, on success,
 * starts a 45-second countdown through CountdownHandler. submit validates the form and calls
 * IMWrap.registerPhone. The outcome arrives later as a broadcast, which actionReceiver listens for
 * only between onStart and onStop. Static fields carry name, password and gender from submit to
 * startLocateActivity, whose result returns through onActivityResult.
 */
package common.china;

import androidx.appcompat.app.AlertDialog;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.UserProfile;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.profile.SafetyTipsActivity;
import com.velbetro.sayhi.chatview.ViewHelper;

import app.util.UrlBuilder;
import app.util.Logger;

import common.customview.AvatarView;
import common.customview.CustomAlertBuilder;
import common.customview.PressStateDrawable;
import common.utils.AppUtils;
import common.utils.Navigator;
import common.utils.PermissionUtils;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FirstTimeNewUserActivityChina extends SwipeActionBarActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Filled in onCreate and only read by startLocateActivity, which forwards it as the "chrl.dt"
	 * extra.
	 */
	private static String countryCode ="";
	/**
	 * userName, password, gender and otherGender are static so that startLocateActivity, which
	 * gets only the activity, can read what the last submit stored. Every instance shares them.
	 */
	public static String userName;
	public static String    password;
	/**
	 * 1 when the female box is checked and 0 otherwise; otherGender always holds the opposite
	 * value.
	 */
	private static int gender;
	private static int otherGender;		
	
	private Menu optionsMenu;
	private EditText nameInput;
	private CheckBox femaleCheckBox;
	private CheckBox maleCheckBox;
	private EditText passwordInput;
	private EditText passwordConfirmInput;
	private ImageView avatarView;
	/**
	 * The value 1 means no birthday has been chosen yet, and submit refuses to continue while it
	 * is still 1. A picked date replaces it only after passing the age check.
	 */
	private long birthday =1;
	/**
	 * True when the activity was started with the "chrl.dt" extra. The password fields and phone
	 * section are then hidden, and submit returns the data as a result instead of registering.
	 */
	private boolean prefilled = false;
	/**
	 * The avatar test in submit passes when either this is true or ServiceStub.chatFiles is set.
	 */
	public boolean hasAvatar = false;
	private Button sendCodeButton;
	/**
	 * Drives the send-code countdown. Its pending messages are removed in onDestroy.
	 */
	private Handler countdownHandler = new CountdownHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.setThemedContentView(this, R.layout.first_time_new_user);
		// The form is shared with the e-mail sign-up; this one signs up by phone and reads no e-mail.
		findViewById(R.id.et_email).setVisibility(View.GONE);
		// Stored in the static countryCode, which is later sent to LocateActivityChina.
		countryCode = AppUtils.getDeviceUid(this);
		// Clears any avatar left from an earlier visit, so submit's avatar check needs a new
		// avatar set on this screen (or hasAvatar).
		ServiceStub.chatFiles =null;
		final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		toolbar.setTitle(R.string.welcome);
		
		this.nameInput = (EditText) findViewById(R.id.et );
		ThemeUtils.styleEditText( this.nameInput);
		ThemeUtils.styleEditText((EditText) findViewById(R.id.et_mobile_number));
		ThemeUtils.styleEditText((EditText) findViewById(R.id.et_verification_code));
		sendCodeButton = (Button)findViewById(R.id.bt_send_verification_code);
		sendCodeButton.setOnClickListener(this);
		this.femaleCheckBox = (CheckBox) findViewById(R.id.cb_gender_female);
		this.femaleCheckBox.setOnCheckedChangeListener(this);
		this.maleCheckBox = (CheckBox) findViewById(R.id.cb_gender_male);
		this.maleCheckBox.setOnCheckedChangeListener(this);	
		
		findViewById(R.id.bt_upload_avatar).setOnClickListener(this);
		this.avatarView = (ImageView) findViewById(android.R.id.icon);
		this.avatarView.setOnClickListener(this);	
		
		ThemeUtils.styleEditText(this.passwordInput = (EditText) findViewById(R.id.et_password));
		ThemeUtils.styleEditText(this.passwordConfirmInput = (EditText) findViewById(R.id.et_password_confirm));
		findViewById(R.id.layout_birthday).setOnClickListener(this);
		final TextView tvBirth = (TextView)findViewById(R.id.tv_birthday);
		// The relative form puts the arrow at the end side, so it follows right-to-left layouts.
		// Older releases use the absolute right-side call instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			tvBirth.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
		} else {
			tvBirth.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
		}

		View v = findViewById(R.id.bt_regsiter_2);
		v.setOnClickListener(this);	
		ThemeUtils.styleButton(v);
		
		final Intent intent = getIntent();
		// Removing the extra from the held intent means later reads of getIntent no longer see the
		// prefilled marker. The mode is kept in the prefilled field instead.
		if ( intent.hasExtra("chrl.dt")){
			// this transition is pre-filled
			intent.removeExtra("chrl.dt");
			this.prefilled = true;
		    
			findViewById(R.id.et_password).setVisibility(View.GONE);
			findViewById(R.id.et_password_confirm).setVisibility(View.GONE);
			findViewById(R.id.layout_mobile).setVisibility(View.GONE);
		}else{
			this.prefilled = false;
		}
		try{
			// The whole terms sentence is wrapped in one URLSpan so it looks like a link. A tap is
			// handled by onClick for tv_terms, which opens SafetyTipsActivity.
			final TextView termsTextView = (TextView) findViewById(R.id.tv_terms);
			String text = getString(R.string.sign_up_term_hint, getString(R.string.sign_up_term_button));
			SpannableString st = new SpannableString(text);
			URLSpan urlspan = new URLSpan("");
			st.setSpan(urlspan, 0, st.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			termsTextView.setText(st, TextView.BufferType.SPANNABLE);
			termsTextView.setOnClickListener(this);
		}catch (Exception e) {
			Logger.logException("FirstTimeNewUsrAct", e);
		}
	}
	 
	@Override
	protected Dialog onCreateDialog(int id) {
		// Delegates so that both showDialog paths build dialogs in one place.
		return onCreateDialog(id, null);
	}
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog d = null;
		switch ( id ){
		// The dialog that warns the gender choice is permanent. showDialog caches it by this id,
		// so it is built once per activity. Any other id gets null.
		case 223422:
			final AlertDialog.Builder b2=new AlertDialog.Builder(this);
			b2.setTitle(R.string.gender);
			b2.setCancelable(false);
			b2.setMessage(R.string.warning_gender_cant_be_changed);
	        b2.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}});
	        return b2.create();		
		}
		return d;
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {

		// Makes the two boxes act like radio buttons. setChecked(false) on the other box calls
		// back here with isChecked false, which does nothing. setChecked(true) on a box that is
		// already checked fires no callback, so this cannot loop.
		if ( isChecked ){
			if ( buttonView.getId() == R.id.cb_gender_female ){
				this.femaleCheckBox.setChecked(true);
				this.maleCheckBox.setChecked(false);
			}else{
				this.maleCheckBox.setChecked(true);
				this.femaleCheckBox.setChecked(false);				
			}
			
			// The warning appears only while the gender section is shown. The keyboard is hidden
			// first so it does not cover the dialog.
			if ( findViewById(R.id.layout_gender).getVisibility() ==View.VISIBLE ){
				// let the user know it can't be changed
				AppUtils.hideKeyboard(this, this.nameInput );
				showDialog(223422);
			}
		}
	}


	
	@Override
	protected void onStart() {
		super.onStart();
		
		// check if registering is on going
		if (IMWrap.getInstance().isRegistering() !=ServiceStub.unsetValue){
			ActivityHelper.showCancelableWaiting(this, R.string.please_wait);
		}
		//Register receiver
		ContextCompat.registerReceiver(this, actionReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(actionReceiver);
		// Hides the waiting dialog while the screen is not visible. onStart shows it again if
		// registration is still running.
		ActivityHelper.dismissWaitingDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any countdown tick that is still queued, so none runs after the activity is
		// destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		int id=v.getId();
		if ( id ==R.id.bt_regsiter_2){
			submit( v );
			return;
		} 
		if ( id ==R.id.layout_birthday ){
			final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// Ensures one dialog sets the birthday at most once. onClick resets the flag
					// each time it opens a new picker.
					if (birthdayHandled){
						return;
					}
					birthdayHandled = true;
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, year);
					c.set( Calendar.MONTH, month); // careful MONTH is from 0 to 11!
					c.set(Calendar.DAY_OF_MONTH, day);
					long bd = c.getTimeInMillis();
					// Dates at or before this bound are moved to one millisecond after it, so a
					// stored birthday is always above it.
					if (bd <= -504921600000L){
						bd = -504921599999L;
					}
					int age = UserProfile.calculateAge(bd);
					// A date is accepted only when UserProfile.calculateAge gives 18 or more.
					// Otherwise birthday keeps its old value, possibly the unset value 1, and a
					// toast explains the rule.
					if (age >= 18 ){
						birthday =bd;
						String s =SimpleDateFormat.getDateInstance().format(new Date ( bd ));
						((TextView)findViewById(R.id.tv_birthday)).setText(s);					
					}else{
						AppUtils.showToast(FirstTimeNewUserActivityChina.this, R.string.title_birthday_more_than_eighteen);
					}
				}
			};
			final Calendar c = Calendar.getInstance();
			// The picker opens on today's month and day, twenty years back.
			c.set( c.get( Calendar.YEAR)-20, c.get( Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			this.birthdayHandled=false;
			try{
				 
				DatePickerDialog dp = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, listener,
						c.get( Calendar.YEAR), c.get( Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)); 
		
				dp.setTitle(R.string.dt_birthday);		
				
				dp.setMessage(getString(R.string.hint_set_birthday));
				dp.setCanceledOnTouchOutside(true);
				dp.show();
			
			}catch (Exception e) {
				// fall back to a plain list of years
				final ArrayList<String> list = new ArrayList<>();
				// The loop bound moves from twenty years back to seventeen years back. In year Y,
				// c first holds Y-20, then Y-17, so the list runs from 1961 to Y-18.
				c.set( c.get( Calendar.YEAR)+3, 0, 1);
				
				for ( int i =1961; i < c.get(Calendar.YEAR); i++){
					list.add( String.valueOf(i));
				}
				final int size = list.size();
				final CharSequence items[]=new CharSequence[size];
				for( int i =0; i < size; ++i){
					items[i] = list.get(i);
				}	
				AlertDialog.Builder cab = new CustomAlertBuilder(this, 0 , true).setTitle(R.string.dt_birthday);

				cab.setItems(items, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A picked year becomes January 1 of that year. It then goes through the
						// same bound clamp and age check as the date picker.
						int y = Integer.valueOf( items[which].toString());
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, y);
						c.set( Calendar.MONTH, 0); // careful MONTH is from 0 to 11!
						c.set(Calendar.DAY_OF_MONTH, 1);
						long bd = c.getTimeInMillis();
						if (bd <= -504921600000L){
							bd = -504921599999L;
						}
	
						int age = UserProfile.calculateAge(bd);
						if (age >= 18 ){
							birthday =bd;
							String s =SimpleDateFormat.getDateInstance().format(new Date ( bd ));						
							((TextView)findViewById(R.id.tv_birthday)).setText(s);
						}else{
							AppUtils.showToast(FirstTimeNewUserActivityChina.this, R.string.title_birthday_more_than_eighteen);
						}
					}});				
				cab.show();			
			}				
		}else
		if ( id == R.id.bt_upload_avatar || id == android.R.id.icon ){
			// The avatar result returns through onActivityResult with request codes 991, 992 or
			// 993.
			ActivityHelper.showAvatarMenu (this, IMWrap.getInstance(), false, null );
		}else
		if ( id == R.id.tv_terms   ){
			final Intent intent = new Intent (this, SafetyTipsActivity.class);
			intent.putExtra( "chrl.dt2", getString(R.string.sign_up_term_button));
			startActivity( intent );
			Navigator.applySlideTransition(this);
		}else if(id == R.id.bt_send_verification_code){
			//first of all get the phone number and validate it 
			final String phoneNumber = ((EditText) this.findViewById(R.id.et_mobile_number)).getText().toString();
			
			// Exactly 11 characters are required; nothing else about the number is checked here.
			if (phoneNumber.length() !=11){
				AppUtils.showToast(this, R.string.mobile_number_invalid);
				setControlsEnabled(true);	
				return;
			}
			// The "86" prefix is joined on here, so the user types only the 11-digit number.
			final String regNo = UrlBuilder.concat("86", phoneNumber);

			//disable 'send code' button
			sendCodeButton.setEnabled(false);
			IMWrap.getInstance().sendBuddyRequest(this, regNo, "CN", smsCallback, true, null);
			
		}
	}
	/**
	 * Gets the send-code result. It may run off the main thread, so all view work is posted to the
	 * UI thread. A ret of 0 starts the countdown and confirms the send. Any other value re-enables
	 * the button and picks a toast: 1451, 195 and 119 each have their own message, and anything
	 * else gets the not-connected one.
	 */
	private ITaskCallback.Stub smsCallback = new ITaskCallback.Stub(){

		@Override
		public void notifyTask(final int ret, String extra) {
			FirstTimeNewUserActivityChina.this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try{
						if ( ret == 0 ){
							findViewById(R.id.bt_send_verification_code).setEnabled(false);
							// The message's what field is the countdown counter. After one second
							// CountdownHandler gets 45 and shows 44.
							countdownHandler.sendEmptyMessageDelayed(45, 1000);
							AlertDialog.Builder builder2 = new AlertDialog.Builder(FirstTimeNewUserActivityChina.this);
							builder2.setTitle(R.string.mobile_verification_sent);
							builder2.setMessage(R.string.mobile_verification_code_sent);
							builder2.setCancelable( true);
							builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}});
							builder2.create().show();
							return;
						}
						findViewById(R.id.bt_send_verification_code).setEnabled(true);
						if ( ret == 1451 ){
							AppUtils.showToast(FirstTimeNewUserActivityChina.this, R.string.error_phone_already_registered);
						}else
						if ( ret == 195 ){
							AppUtils.showToast(FirstTimeNewUserActivityChina.this, R.string.msg_status_send_failed);
						}else
						if ( ret == 119 ){
					        AppUtils.showToast(FirstTimeNewUserActivityChina.this, R.string.verification_failed);
						}else{
					        AppUtils.showToast(FirstTimeNewUserActivityChina.this, R.string.error_not_connected);
						}
					}catch(Exception e){Logger.logException("FirstTimeNewUsrAct", e);}
			}});
		}};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.first_time_new, menu);
		ThemeUtils.styleMenu( menu);
		this.optionsMenu = menu;
		// The menu is kept so setControlsEnabled can toggle the submit item.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if ( id== android.R.id.home){
			Navigator.finishWithTransition(this, false);
		}else if ( id == R.id.action_login_or_register ){
			// No view is passed, so the field checks in submit show no shake animation.
			submit(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Set by the date picker listener and reset before each new picker opens.
	 */
	private boolean birthdayHandled=false;
	/**
	 * The checks run in a fixed order, and the first failure shows its message, re-enables the
	 * controls and returns. In prefilled mode it checks name, banned words, gender, avatar and
	 * birthday, then returns result code 1 to the caller. Otherwise it checks phone length,
	 * password (not empty, at least 4 characters, matching the confirm field), gender, name,
	 * banned words, avatar, birthday and a non-empty code. It then calls registerPhone, whose
	 * outcome arrives through actionReceiver.
	 */
	private void submit (View v ){
		AppUtils.hideKeyboard(this, this.nameInput);

		if ( this.prefilled){
			
			// Written into the static field, so a later startLocateActivity would also read it.
			this.userName = UrlBuilder.textOf(this.nameInput);
			
			if ( this.userName.length() ==0) {
				AppUtils.showToast(this, R.string.error_name_empty);
				if ( v != null)
					v.startAnimation( AnimationUtils.loadAnimation(this, R.anim.shake) );
				setControlsEnabled(true);	
				return;
			}
			
			if ( AppUtils.containsForbiddenWords( this, this.userName)){
				if ( v != null)
					v.startAnimation( AnimationUtils.loadAnimation(this, R.anim.shake) );
				setControlsEnabled(true);	
				AlertDialog.Builder b =new CustomAlertBuilder(this, 1, false).setTitle(R.string.error_invalid)
						.setIcon(R.drawable.warning).setMessage(R.string.toast_offsensive_words);
				b.setPositiveButton(R.string.ok, new FirstTimeDialogClickListenerOne(this));				
				b.show();
				return;
			}
			
			if ( !this.femaleCheckBox.isChecked() && !this.maleCheckBox.isChecked() ) {
				AppUtils.showToast(this, R.string.error_gender_empty);
				setControlsEnabled(true);
				return;
			}
			
			// Example: a checked female box gives gender 1 and otherGender 0; a checked male box
			// gives 0 and 1.
			this.gender  = this.femaleCheckBox.isChecked()==true? 1:0;
			this.otherGender = this.gender ==1? 0:1;
			
			if ( ServiceStub.chatFiles ==null && !this.hasAvatar){
				AppUtils.showToast( this, R.string.please_set_your_avatar_first);
				setControlsEnabled(true);	
				return;
			}

			if ( birthday ==1  ){
				AppUtils.showToast(this, R.string.hint_set_birthday);
				setControlsEnabled(true);	
				return;
			}
			final Intent i = new Intent();
			// The caller reads these extras: name, gender, other gender and birthday in
			// milliseconds.
			i.putExtra ("chrl.dt", userName );
			i.putExtra( "chrl.dt2", this.gender );
			i.putExtra( "chrl.dt3", this.otherGender );
			i.putExtra( "chrl.dt4", this.birthday);
			setResult(1, i ); 
			finish();
			
			// we will no longer check any other fields since this is pre-filled
			return;
		}
		
		final String iPhone = ((EditText) this.findViewById(R.id.et_mobile_number)).getText().toString();
		
		if (iPhone.length() !=11){
			AppUtils.showToast(this, R.string.mobile_number_invalid);
			setControlsEnabled(true);	
			return;
		}
		// check password
		final String pwd1 = this.passwordInput.getText().toString();
		if ( pwd1.length() ==0 ){
			AppUtils.showToast(this, R.string.input_password_to_confirm);
			setControlsEnabled(true);	
			return;
		}
		// Example: "abc" fails with the too-short message, while "abcd" moves on to the confirm
		// check.
		if ( pwd1.length() < 4){
			AppUtils.showToast(this, R.string.error_password_too_short);
			setControlsEnabled(true);	
			return;
		}
		final String pwd2 = this.passwordConfirmInput.getText().toString();
		if ( !pwd2.equals(pwd1) ){
			AppUtils.showToast(this, R.string.error_password_not_match);
			setControlsEnabled(true);	
			return;
		}
		
		// Stored before the remaining checks, so it can hold a password even when submit later
		// stops on another field.
		this.password =pwd1; 
		if ( !this.femaleCheckBox.isChecked() && !this.maleCheckBox.isChecked() ) {
			AppUtils.showToast(this, R.string.error_gender_empty);
			setControlsEnabled(true);
			return;
		}
		
		this.userName = UrlBuilder.textOf(this.nameInput);
		if ( this.userName.length() ==0) {
			AppUtils.showToast(this, R.string.error_name_empty);
			if ( v != null)
				v.startAnimation( AnimationUtils.loadAnimation(this, R.anim.shake) );
			setControlsEnabled(true);	
			return;
		}
		if ( AppUtils.containsForbiddenWords( this, this.userName)){
			if ( v != null)
				v.startAnimation( AnimationUtils.loadAnimation(this, R.anim.shake) );
			setControlsEnabled(true);	
			AlertDialog.Builder b =new CustomAlertBuilder(this, 1, false).setTitle(R.string.error_invalid)
					.setIcon(R.drawable.warning).setMessage(R.string.toast_offsensive_words);
			b.setPositiveButton(R.string.ok, new FirstTimeDialogClickListenerTwo(this));				
			b.show();
			return;
		}

		if ( ServiceStub.chatFiles ==null && !this.hasAvatar){
			AppUtils.showToast( this, R.string.please_set_your_avatar_first);
			setControlsEnabled(true);	
			return;
		}

		if ( birthday ==1  ){
			AppUtils.showToast(this, R.string.hint_set_birthday);
			setControlsEnabled(true);	
			return;
		}
		
		final String regNo = UrlBuilder.concat("86", iPhone);

		//retrieve verification code
		final String verification = ((EditText) this.findViewById(R.id.et_verification_code)).getText().toString();
		if ( verification.length() == 0){
			AppUtils.showToast(this, R.string.mobile_verification_wrong);
			setControlsEnabled(true);
			return;
		}
		this.gender  = this.femaleCheckBox.isChecked()==true? 1:0;
		this.otherGender = this.gender ==1? 0:1;
		// Blocks no further input. The waiting dialog stays until actionReceiver gets "chrl.arr"
		// or "chrl.aem", or the activity stops.
		IMWrap.getInstance().registerPhone(regNo, verification, this.userName, pwd1, gender, otherGender, birthday);
		AppUtils.hideKeyboard(this, this.nameInput );
		ActivityHelper.showWaitingDialog(this, R.string.retrieving_location);
	
	}
	
	/**
	 * Counts down one step per second by sending itself what-1 after 1000 ms. With the start value
	 * 45 the label shows 44 down to 1. Then the message with what 1 restores the plain label and
	 * re-enables the controls, 45 seconds after the send.
	 */
	private class CountdownHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try{
				int temp = msg.what;
				if (  temp == 1 ){
					sendCodeButton.setText(R.string.mobile_verification_send);
					setControlsEnabled(true);
					return;
				}
				sendCodeButton.setText(getString(R.string.mobile_verification_send) + " " + String.valueOf(temp-1));
				this.sendEmptyMessageDelayed(temp-1, 1000);
			}catch (Exception e) {
				Logger.logException("FirstTimeNewUsrAct", e);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// The result of startLocateActivity. RESULT_OK is passed up and the screen closes. Result
		// 1 keeps the form open with controls enabled, and any other result closes it without
		// setting a result.
		if (requestCode == 1235  ){
			if ( resultCode == Activity.RESULT_OK){
				this.setResult(Activity.RESULT_OK);
				finish();
				return;
			}else
			if ( resultCode == 1 ){
				setControlsEnabled(true);	
				return;
			}
			finish();
			return;
		}
		
		// Request codes 991 and 992 both pass the returned data to ActivityHelper.uploadAndCrop. A
		// cancelled result is ignored.
		if ( requestCode == 991){
			if ( resultCode != Activity.RESULT_OK){
				return;
			}
			ActivityHelper.uploadAndCrop(this, data);
			return;
		}
		
		if ( requestCode == 992){
			if ( resultCode != Activity.RESULT_OK){
				return;
			}
			ActivityHelper.uploadAndCrop(this, data);
			return;
		} 
		if ( requestCode == 993){
			if ( resultCode == Activity.RESULT_OK){
				try{
					// Saves the cropped image under a name built from ServiceStub.hiNo. The
					// array's second entry is the file that is read back to show the avatar. A
					// non-null chatFiles also satisfies the avatar check in submit.
					ServiceStub.chatFiles = 
							 AppUtils.saveAvatarFromIntent( this, data, ProtocolParser.avatarFileName(ServiceStub.hiNo) );
	
					final FileInputStream fis = new FileInputStream( ServiceStub.chatFiles[1]);
					final Bitmap bitmap = BitmapFactory.decodeStream( fis);
					findViewById(R.id.bt_upload_avatar).setVisibility(View.GONE);
					
					this.avatarView.setImageDrawable( new PressStateDrawable(
							new AvatarView( this, bitmap, false, -1)));

					fis.close();
				}catch (Exception e) {
					Logger.logException("FirstTimeNewUsrAct", e);
				}
				return;
			} 
			// This result code sends the data back through uploadAndCrop instead of keeping it.
			if ( resultCode == 19522 ){
				ActivityHelper.uploadAndCrop(this, data);
				return;
			}
			
			// release the cropped image.
			Bitmap avatarBitmap =ActivityHelper.avatarBitmap; 
			if ( avatarBitmap!=null){
				try{
					avatarBitmap.recycle();
					ActivityHelper.avatarBitmap = null;
				}catch (Exception ignore) {}
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private final IntentFilter actionFilter;
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction( "chrl.arr");
		filter.addAction( "chrl.aem");
		filter.addAction( "chrl.acsm");
	    actionFilter = filter;
	}

	/**
	 * Handles three actions. "chrl.arr" ends registration: with a user id it saves the
	 * registration info and finishes with RESULT_OK, and with only "chrl.dt2" it opens the locate
	 * step. "chrl.aem" shows an error and re-enables the form. "chrl.acsm" shows a long message.
	 * Any exception is logged rather than thrown.
	 */
	private final BroadcastReceiver actionReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				final Activity act =  FirstTimeNewUserActivityChina.this;
				final String action = intent.getAction();
				if ( action.equals( "chrl.arr") ){
					ActivityHelper.dismissWaitingDialog();
					if ( intent.hasExtra( "chrl.dt" ) ){
						final String userId = intent.getStringExtra( "chrl.dt" );
						final int iReturn = intent.getIntExtra( "chrl.dt2", 0 );
						AppPrefs.saveRegistrationInfo( act, intent.getStringExtra( "chrl.dt3" ), 
								intent.getStringExtra( "chrl.dt4" ),
								iReturn, userId );
						act.setResult(Activity.RESULT_OK);
						act.finish ();
						return ;
					}
					if ( intent.hasExtra( "chrl.dt2" )){
						FirstTimeNewUserActivityChina.startLocateActivity (FirstTimeNewUserActivityChina.this);
					}
					return;
				}
				if ( action.equals( "chrl.aem" )) {
					final int err = intent.getIntExtra( "chrl.dt" , -1);
					// Error 404 shows the update message, starts the app download and closes the
					// screen. Errors 160 and 154 have their own toasts, and any other code is
					// shown by ViewHelper from the intent's extras.
					if ( err == 404) {
						AppUtils.showToast(act, R.string.please_update_to_latest_version);
						ActivityHelper.toggleApkDownload(act, "com.velbetro.sayhi");
						act.finish();
					}
					else if (err == 160 ){
						AppUtils.showToast(act, R.string.error_no_user_found);
					}else
					if ( err == 154 )	{
						AppUtils.showToast(act, R.string.error_email_exist);
					}
					else {
					    ViewHelper.showErrorFromIntent(act, intent);
					}
					ActivityHelper.dismissWaitingDialog();
					FirstTimeNewUserActivityChina.this.setControlsEnabled(true);
				}else
				if ( action.equals( "chrl.acsm" )){
					AppUtils.showLongMessage(act, intent.getStringExtra("chrl.dt"));
				}
			}catch(Exception e){
				Logger.logError("FirstTimeNewUsrAct", "ERROR in onReceive", e);
			}
		}};
		
	/**
	 * Builds the locate intent from the static fields, so it reflects the values stored by the
	 * last submit. The result comes back to onActivityResult under request code 1235.
	 */
	static void startLocateActivity ( FirstTimeNewUserActivityChina p ){
		final Intent intent = new Intent (p, LocateActivityChina.class );
		intent.putExtra( "chrl.dt", countryCode);
		intent.putExtra( "chrl.dt2", gender );
		intent.putExtra( "chrl.dt3", userName );
		intent.putExtra( "chrl.dt4", otherGender );
		intent.putExtra( "chrl.dt5", "" ); 
		intent.putExtra( "chrl.dt6", FirstTimeNewUserActivityChina.password ); 
		p.startActivityForResult( intent, 1235);

	}
	/**
	 * Toggles the submit menu item, the send-code button and the phone field together. Any
	 * exception is logged, for example when onCreateOptionsMenu has not yet set optionsMenu, and
	 * the steps after the failing one are skipped.
	 */
	private void setControlsEnabled( boolean b ){
		try{
			this.optionsMenu.findItem(R.id.action_login_or_register).setEnabled(b);
			this.findViewById(R.id.bt_send_verification_code).setEnabled(b);
			this.findViewById(R.id.et_mobile_number).setEnabled(b);
		}catch (Exception e) {
			Logger.logException("FirstTimeNewUsrAct", e);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are handed to PermissionUtils.onRequestPermissionsResult together
		// with this activity.
		PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
	}
}
