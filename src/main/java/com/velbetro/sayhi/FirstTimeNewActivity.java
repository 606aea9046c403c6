/*
 * Runs the first-launch sign-in and sign-up screen: a ViewPager with sliding tabs hosts two
 * fragments, which bind their views into this activity's fields and route clicks to its onClick.
 * Login and registration check their input, then call the IMWrap singleton. Results come back
 * through a broadcast receiver that is registered only between onStart and onStop, and through
 * onActivityResult request codes. The captcha is fetched on a worker thread and shown through a
 * handler post. A register call needs the ID fragment to have run first, because that fragment
 * assigns nameInput, ageConfirmBox and captchaImage.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrabex.chatroulette.interfaces.CaptchaListener;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.ui.ThemeHelper;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import app.adapter.CountryListAdapter;

import common.customview.CustomAlertBuilder;
import common.customview.SlidingTabLayout;
import common.utils.ClientInfo;
import app.util.Logger;
import common.utils.ViewUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

public class FirstTimeNewActivity extends AppCompatActivity implements View.OnClickListener, CaptchaListener {


	EditText nameInput;

    CheckBox ageConfirmBox;
	ImageView captchaImage;
    private ViewPager viewPager;

    SignupPagerAdapter pagerAdapter;
    SlidingTabLayout tabLayout;
    Menu menu;
    GraphUser facebookUser;
    String accessToken;
    String referrer;
    int userType;
    public boolean useLocation=false;
	/**
	 * These fields are static, so their values outlive the activity instance; register writes them
	 * and startLocateActivity forwards them as extras.
	 */
	static String name;
	static int genderType;
	static int gender;
	static String deviceId="";
	boolean captchaLoaded=false;
	boolean autoLoginDone=false;
	/**
	 * Created once for the class; onCaptchaReceived posts through it, so the display work runs on
	 * this handler's looper and not on the loader thread.
	 */
	private static final Handler mainHandler = new Handler();
	
    
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The screen stays on while the activity is shown, and the device id is cached before any
        // fragment can start registration with it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceId=ViewUtils.getDeviceId((Context)this);
        
        ThemeHelper.setContentView(this,R.layout.first_time_new);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter=new SignupPagerAdapter(this,this);
        viewPager.setAdapter(pagerAdapter);
        
        tabLayout= ( SlidingTabLayout)findViewById(R.id.sliding_tabs);
        
        tabLayout.setTabLayoutResId(R.layout.fragment_main_tab_view);
        tabLayout.setViewPager(viewPager);
        

        
	}
	/**
	 * Each call starts a new thread, so repeated taps on the captcha image can run several loads
	 * at once; each load reports to the given listener.
	 */
	void loadCaptcha(CaptchaListener listener){
        Thread captchaThread=new Thread(new CaptchaLoader(this,listener));
        captchaThread.start();
	}

	void postMessage(String message){
		runOnUiThread(new ShowMessageRunnable(this,message));
	}

	void markCaptchaLoaded(){
		captchaLoaded=true;
	}
    
	@Override
	public final void onCaptchaReceived(final byte[] data, final String code) {
		String message="captcha callback called!! hino:"+code;
		mainHandler.post(new CaptchaDisplayRunnable(this,data, code));
	}

	void startLocateActivity(){
		Intent intent=new Intent(this, LocateActivity.class);
		intent.putExtra("chrl.dt", deviceId);
		intent.putExtra("chrl.dt2", gender);
		intent.putExtra("chrl.dt3", name);
		intent.putExtra("chrl.dt4", genderType);
		// The result arrives in onActivityResult under request code 1235.
		startActivityForResult(intent, 1235);
	}
	    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.first_time_new, menu);
    	ThemeHelper.styleMenu(menu);
        this.menu=menu;
        return super.onCreateOptionsMenu(menu);
    }
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==R.id.action_login_or_register){
        	
            // Page index 1 of the pager triggers registration; every other page triggers login,
            // with no view to animate.
            if(viewPager.getCurrentItem()==1){
                register(null);
            }
            else{
                login(null);
            }
        }

        else{
            return super.onOptionsItemSelected(item);
        }
		return true;
    }
    @Override
	protected void onStart() {
		
		super.onStart();
		// If a login started before the activity was stopped is still running, the progress dialog
		// is shown again on return.
		if(IMWrap.getInstance().isLoggingIn()){
			ChatDatabase.showProgressDialog(this, R.string.please_wait);
		}
		// Not exported, so only broadcasts from this app reach the receiver; onStop must
		// unregister it, because every start registers it again.
		androidx.core.content.ContextCompat.registerReceiver(this, receiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
		ChatDatabase.dismissProgress();
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try {
    		// flagCache is static on CountryListAdapter, so this clears the cache for every user
    		// of that adapter; any exception is swallowed so teardown still finishes.
    		final int sz=CountryListAdapter.flagCache.size();
    		for (int i = 0; i < sz; i++) {
    		   int id = CountryListAdapter.flagCache.keyAt(i);
    		   // get the object by the key.
    		   Bitmap obj = CountryListAdapter.flagCache.get(id).getBitmap();
    		   obj.recycle();
    		}
    		CountryListAdapter.flagCache.clear();
    	} catch (Exception e) {
    		
    	}
    }
	@Override
	public void onClick(final View v) {
		int id=v.getId();
		// The two gender buttons act as a toggle: the disabled button is the selected one, and
		// picking one enables the other. Either choice then shows the gender warning dialog
		// 223422.
		if(id==android.R.id.button1){
			v.setEnabled(false);
			((TextView)findViewById(android.R.id.button2)).setEnabled(true);
			showDialog(223422);
		}
		else if(id==android.R.id.button2){
			v.setEnabled(false);
			((TextView)findViewById(android.R.id.button1)).setEnabled(true);
			showDialog(223422);
		}
		else if(id==android.R.id.button3){ //forget password
			// The dialog lets the user choose recovery by mobile number (positive) or by email
			// (negative).
			new CustomAlertBuilder(this, 1, false).setTitle(R.string.forget_password)
			   .setMessage(R.string.title_account_type)
			   .setPositiveButton(R.string.mobile_number_hint, new ForgetPasswordMobileListener(this))
			   .setNegativeButton(R.string.email, new ForgetPasswordEmailListener(this))
			   .show();
		}
		else if(id==R.id.iv_captcha){
			loadCaptcha(this);
		}
		else if (id==R.id.bt_login_facebook||id==R.id.bt_login_facebook_2) {
			ChatDatabase.startFacebookLogin(this, new FacebookSessionCallback(this));
		}
		else if(id==R.id.bt_login){
	        login(v);
			
		}
		else if(id==R.id.bt_regsiter_2)
		{
			register(v);
		}
		
	}

	void loginWithFacebook(MyLocation location){
		// The digest of the access token, not the raw token, is passed as the first login
		// argument; the raw token is still passed separately.
		String token=ViewUtils.digest(accessToken);
		String locale=null;
		try {
			// locale and email are optional; a missing property or a cast failure leaves them null
			// instead of aborting the login.
			Object property=facebookUser.getProperty("locale");
			locale=property==null?null:(String)property;
		} catch (Exception e) {
		}
		ChatDatabase.showProgress(this, R.string.please_wait);
		String email=null;
		try {
			email=(String)facebookUser.getProperty("email");
		} catch (Exception e) {
		}
		// The location is saved locally before the login request is sent.
		ChatUtils.saveLocation(this, location);
		IMWrap.getInstance().loginWithFacebook(token, facebookUser.getId(), ClientInfo.getClientId(this), accessToken,
				new FacebookRegisterCallback(this, this, token), referrer, userType, location, facebookUser.getLink(),
				facebookUser.getUsername(), facebookUser.getName(), locale, email);
	}

	private void register(final View v) {
		// Checks run in order: age box, gender chosen, name, captcha. Each failure shows a toast,
		// re-enables the menu item and returns without sending anything.
		if(!ageConfirmBox.isChecked()){
			ViewUtils.showToast(this, R.string.title_birthday_more_than_eighteen);
			enableLoginMenu();
			return;
		}
		// Both buttons enabled means the user has chosen neither gender.
		if(findViewById(android.R.id.button1).isEnabled()&&findViewById(android.R.id.button2).isEnabled()){
			ViewUtils.showToast(this, R.string.error_gender_empty);
			enableLoginMenu();
			return;
		}
		name=nameInput.getText().toString().trim();
		if(name.length()<=0){
			ViewUtils.showToast(this, R.string.error_name_empty);
			if(v!=null){
				v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			}
			enableLoginMenu();
			return;
		}
		// If button1 was tapped, button1 is disabled and button2 enabled, so gender becomes 1 and
		// genderType 0; if button2 was tapped, gender is 0 and genderType 1.
		gender=findViewById(android.R.id.button2).isEnabled()?1:0;
		genderType=gender==1?0:1;
		String s=((EditText)findViewById(R.id.et_captcha)).getText().toString();
		if(s.length()>0){
			if(useLocation){
				ChatDatabase.showProgress(this, R.string.retrieving_location);
	        	// The captcha text is sent with a signature made from the device id and that text.
	        	IMWrap.getInstance().register(name, deviceId, gender, genderType,s,ViewUtils.sign(deviceId,s));
				
	        	ViewUtils.hideKeyboard(this,nameInput);
			}
			else{
				ChatDatabase.showProgress(this, R.string.retrieving_location);
				IMWrap.getInstance().register(name, deviceId, gender, genderType,s,ViewUtils.sign(deviceId,s));
	        	ViewUtils.hideKeyboard(this,nameInput);
			}
		}
		else{
			ViewUtils.showToast(this, R.string.hint_capcha_empty);
			if(v!=null){
				v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			}
			enableLoginMenu();
			return;
		}
	}
	private void login(final View v) {
		// The username is lowercased with the English locale, so the result does not depend on the
		// device language; the password is left untrimmed.
		String name=((EditText)findViewById(R.id.et_username)).getText().toString().trim().toLowerCase(Locale.ENGLISH);
		String password=((EditText)findViewById(R.id.et_password)).getText().toString();
		if(name.length()<=0||password.length()<=0){
			if(v!=null){
				v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));}
			enableLoginMenu();
		}
		else if(ViewUtils.isEmail(name))
		{
			ChatDatabase.showProgress(this, R.string.please_wait);
			// An email-shaped name goes to the plain login with the password.
			IMWrap.getInstance().login(this, true, password, name, true, ClientInfo.getClientId(getApplicationContext()));
		}
		else if(ViewUtils.isPhoneNumber(name)){
			//if name is a valid mobile number
			ChatDatabase.showProgress(this, R.string.please_wait);
			// On the first phone-shaped attempt there is no country adapter yet. The spinner is
			// only built here and the method returns, so the user must submit again, and the
			// auto-login step below is not reached on this path.
			if(currentCountryAdapter==null){
				Spinner spinner=(Spinner)findViewById(R.id.sp_country_list);
				setupCountrySpinner(spinner);
				return;
			}
			int position=((Spinner)findViewById(R.id.sp_country_list)).getSelectedItemPosition();
			String con=currentCountryAdapter.getCountryCode(position);
			// The country code is prefixed as text; for example, code "44" with input "7700" gives
			// "447700", which is also the name handed to PhoneLoginCallback.
			name=new StringBuilder(String.valueOf(con))
			.append(name).toString();
			IMWrap.getInstance().loginPhone(password,name,ClientInfo.getClientId(getApplicationContext()), new PhoneLoginCallback(this,name,password));
				
		}else{
			if(v!=null){
				v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));}
			enableLoginMenu();
		}
		
		// Every call that gets this far, whether the input was accepted or rejected, starts a new
		// auto-login thread until markAutoLoginDone sets the flag.
		if(!autoLoginDone){
			Thread autoLogin=new Thread(new AutoLoginRunnable(this));
			autoLogin.start();
		}
	}

	void markAutoLoginDone(){
		autoLoginDone=true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For 1235 (LocateActivity): OK passes success to the caller and closes; result 1 fetches
		// a fresh captcha and re-enables the menu item; any other result closes this screen.
		if(requestCode==1235){
			if(resultCode==Activity.RESULT_OK){
				setResult(Activity.RESULT_OK);
				finish();
				
			}
			else if(resultCode==1)
			{
				loadCaptcha(this);
				enableLoginMenu();
			}
			else{
				finish();
			}
			
		}
		else if(requestCode==1510){
			if(resultCode==Activity.RESULT_OK){
				setResult(Activity.RESULT_OK);
				finish();
			}
			else if(resultCode==1) register(null);
		}
		else if(requestCode==721){
			if(resultCode==Activity.RESULT_OK){
				// Coordinates default to -1.0 when an extra is missing; the update runs off the
				// main thread.
				double gpsLon=data.getDoubleExtra("chrl.dt", -1.0);
				double gpsLat=data.getDoubleExtra("chrl.dt2", -1.0);
				new Thread(new LocationUpdateRunnable(this,gpsLon,gpsLat)).start();
				
			}
			else{
				finish();
			}
		}
		else {
			try {
				// Any other request code is treated as a Facebook login result and handed to the
				// active session, if one exists.
				Session session = Session.getActiveSession();
				if (session != null) {
					session.onActivityResult(this, requestCode, resultCode, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("FirstTimenewAct", "ERROR", e);
			}
		}
		
	}
	final void enableLoginMenu(){
		try {
			// menu is null until onCreateOptionsMenu runs; the resulting exception is logged
			// instead of thrown.
			menu.findItem(R.id.action_login_or_register).setEnabled(true);
		} catch (Exception e) {
			Logger.error("FirstTimenewAct", e);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle arg1) {
		Dialog temp = null;
		switch (id) {
		// Gender warning dialog; it cannot be cancelled, so OK is the only way out.
		case 223422:
			return new AlertDialog.Builder(this)
						.setTitle(R.string.gender)
						.setCancelable(false)
						.setMessage(R.string.warning_gender_cant_be_changed)
						.setPositiveButton(R.string.ok, new GenderConfirmListener(this))
						.create();
			
		case 111:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.title_terms)
			.setCancelable(false)
			.setMessage(R.string.terms)
			.setPositiveButton(R.string.agree, new TermsAgreeListener(this))
			.setNegativeButton(R.string.disagree, new TermsDisagreeListener(this))
			.create();
		case 1931: //dialog forget password
		{
			// The inflated view is handed to the confirm listener so that it can read the entered
			// values.
			View textEntryView = getLayoutInflater().inflate(R.layout.z_dialog_forget_password,null,false);
			return new AlertDialog.Builder(this)
				.setTitle(R.string.forget_password)
				.setView(textEntryView)
				.setPositiveButton(R.string.ok, new ForgetPasswordConfirmListener(this, textEntryView, this))
				.setNegativeButton(R.string.cancel, new ForgetPasswordCancelListener(this))
				.create();
		}
		
		}

		// Unknown ids fall through to a null dialog.
		return temp;
	}
	@SuppressLint("NewApi") @Override
	protected Dialog onCreateDialog(int id) {
		// The one-argument form delegates with a null bundle, so both overloads build the same
		// dialogs.
		return onCreateDialog(id, null);
	}
	
	void setupCountrySpinner(Spinner spinner) {
	    // The adapter is built only once; later calls keep the existing adapter and the current
	    // selection.
	    if(currentCountryAdapter==null){
			currentCountryAdapter = new CountryListAdapter(this);
		    spinner.setAdapter(currentCountryAdapter);
		    currentCountryAdapter.selectLocationCountry(spinner);
	    }
	}
	private CountryListAdapter currentCountryAdapter=null;


			/**
			 * Field initializers and the block below run in textual order before the constructor
			 * body, so both the receiver and the filter exist before onStart registers them.
			 */
			private final BroadcastReceiver receiver = new RegistrationReceiver(this);
	    private final IntentFilter intentFilter;
	    {
	        final IntentFilter intentFilter = new IntentFilter();
	        // These four actions are the only broadcasts the receiver gets while the activity is
	        // started.
	        intentFilter.addAction("chrl.arr");
	        intentFilter.addAction("chrl.aem");
	        intentFilter.addAction("chrl.acsm");
	        intentFilter.addAction("ac.l.s");
          this.intentFilter=intentFilter;
	    }

	public static class FragmentEmail extends Fragment {

		public static FragmentEmail newInstance() {
			return new FragmentEmail();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            return inflater.inflate(R.layout.first_time_fragment_email,container,false);
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {

			super.onActivityCreated(savedInstanceState);
			// The cast assumes the fragment is hosted only by FirstTimeNewActivity; the views it
			// looks up live in this fragment's layout, which is attached by this point.
			FirstTimeNewActivity activity=(FirstTimeNewActivity)getActivity();
			activity.findViewById(android.R.id.button3).setOnClickListener(activity);
			EditText username=(EditText)activity.findViewById(R.id.et_username);
            ThemeHelper.styleEditText(username);
			String proxyEmail=ChatUtils.getSavedUsername(activity);
			// A saved username takes priority; otherwise the first line of a cache file is used,
			// and any read error leaves the field empty.
			if(proxyEmail!=null&&proxyEmail.length()>0){
				username.setText(proxyEmail);
			}
			else
			try {
				File file=new File(AppConfig.cacheDir,"_acceml");
				if(file.exists()){
					BufferedReader br=new BufferedReader(new FileReader(file));
					String line=br.readLine();
					br.close();
					if(line!=null&&line.length()>0){
						username.setText(line);
					}
				}
			} catch (Exception e) {
			}

			// The focus listeners are given both the activity and their field.
			username.setOnFocusChangeListener(new UsernameFocusListener(activity,username));

            EditText password=(EditText)activity.findViewById(R.id.et_password);
            ThemeHelper.styleEditText(password);
			password.setOnFocusChangeListener(new PasswordFocusListener(activity,password));
			View signInButton=activity.findViewById(R.id.bt_login);
			signInButton.setOnClickListener(activity);
            ThemeHelper.styleButton(signInButton);

			activity.findViewById(R.id.bt_login_facebook_2).setOnClickListener(activity);
	
		}

	

	}

	public static class FragmentID extends Fragment {

		public static FragmentID newInstance() {
			return new FragmentID();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            return inflater.inflate(R.layout.first_time_fragment_id,container,false);

		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			FirstTimeNewActivity activity=(FirstTimeNewActivity)getActivity();
			// These assignments fill activity fields that register() reads; until this runs, those
			// fields are null.
			activity.captchaImage=(ImageView)activity.findViewById(R.id.iv_captcha);
			activity.captchaImage.setOnClickListener(activity);
            activity.nameInput=(EditText)activity.findViewById(R.id.et);
            ThemeHelper.styleEditText(activity.nameInput);
            ThemeHelper.styleEditText((EditText)activity.findViewById(R.id.et_captcha));
            activity.findViewById(android.R.id.button1).setOnClickListener(activity);
            activity.findViewById(android.R.id.button2).setOnClickListener(activity);
			// The age confirmation is a CheckBox stored as ageConfirmBox; register refuses to
			// continue while it is unchecked.
			activity.ageConfirmBox=(CheckBox)activity.findViewById(android.R.id.icon2);
			activity.ageConfirmBox.setOnCheckedChangeListener(new AgeCheckListener(activity,activity));
            activity.findViewById(R.id.bt_login_facebook).setOnClickListener(activity);

            View registerLink=activity.findViewById(R.id.bt_regsiter_2);
            registerLink.setOnClickListener(activity);
            ThemeHelper.styleButton(registerLink);
            // A captcha is requested as soon as the registration views are wired, with the
            // activity as listener.
            activity.loadCaptcha(activity);
		}
	}
}
