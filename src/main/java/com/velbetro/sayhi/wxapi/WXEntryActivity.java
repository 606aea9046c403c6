/*
 * Login screen that is also the WeChat SDK entry point, offering email or phone login, WeChat and
 * Weibo authorization, and a menu link to FirstTimeNewUserActivityChina. onCreate wires the views
 * and hands the launch intent to the WeChat API, whose replies arrive in onResp; Weibo replies
 * pass through onActivityResult into WeiboAuthListener. A social reply of 160 keeps the static
 * authCode and weiboUid and opens FirstTimeNewUserActivityChina; its result leads through a
 * location step to loginWithLocation. Success paths set RESULT_OK and finish, and broadcasts
 * received between onStart and onStop report errors or a finished login.
 */
package com.velbetro.sayhi.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.CountryListAdapter;
import app.util.Logger;
import app.util.UrlBuilder;
import app.ui.widget.ObjectCallback;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.MyLocation;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.tutor.TutorActivity;
import com.velbetro.sayhi.chatview.ViewHelper;

import common.china.FirstTimeNewUserActivityChina;
import common.china.LocateActivityChina;
import common.utils.AppUtils;
import common.utils.LocationUtils;
import common.utils.Navigator;
import common.utils.PermissionUtils;

import java.util.Locale;

/**
 * It implements IWXAPIEventHandler and passes itself to wxApi.handleIntent, so WeChat requests and
 * responses carried by the launch or new intents are dispatched to onReq and onResp.
 */
public class WXEntryActivity extends AppCompatActivity implements  View.OnClickListener, IWXAPIEventHandler{

	/**
	 * Cleared in onPause and set in onResume. The broadcast receiver shows error messages only
	 * while it is true, but it always dismisses the dialog.
	 */
	private boolean isResumed = true;

    private IWXAPI wxApi;
    /**
     * Static, so it is shared by every instance. The Weibo 160 branch sets it, the WeChat 160
     * branch empties it, and loginWithLocation reads it for type 7.
     */
    private static String weiboUid;

    /**
     * Created lazily on the first Weibo button press. The default branch of onActivityResult
     * forwards results to weiboSsoHandler, so the SSO reply reaches WeiboAuthListener.
     */
    AuthInfo weiboAuthInfo;
    SsoHandler weiboSsoHandler;
    /**
     * These three fields are filled from the extras of a RESULT_FIRST_USER registration result and
     * sent unchanged to loginFull by loginWithLocation. They stay empty, 0 and 0 until then.
     */
    private String pendingInviteCode = "";
    private int pendingFlag;
    private long pendingTime;
    /**
     * Built once, by whichever of validateUsername or the login click sees a numeric id first. A
     * null adapter is also how the login click tells that no country has been chosen yet.
     */
    private CountryListAdapter countryAdapter = null;
    /**
     * Raw WeChat code or Weibo token, stored on a 160 reply; loginWithLocation sends both this
     * value and its MD5 hash.
     */
    private static String authCode;
    /**
     * Set in onCreateOptionsMenu and null until then.
     */
    private Menu optionsMenu;
    /**
     * Any failure, including a null optionsMenu before the menu is built, is caught and only
     * logged, so callers need no checks.
     */
    private void setLoginMenuEnabled(boolean z){
        try {optionsMenu.findItem(R.id.action_login_or_register).setEnabled(z);}
        catch (Exception e){Logger.error("FirstTimenewAct", e);}
    }
	/**
	 * Finishes a social login after registration. It hashes authCode with MD5 and calls loginFull
	 * with type 6 (the value this class uses for WeChat codes) or 7 (for Weibo tokens). The call
	 * carries the pending invite code, flag and time and the given location. Any other aType does
	 * nothing.
	 */
	final void loginWithLocation(final MyLocation loc, final int aType){
		final String aHashedAuth = AppUtils.md5(authCode);
		
		if (aType == 6){
    		ActivityHelper.showWaitingDialog(this, R.string.please_wait);
    		IMWrap.getInstance().loginFull(aType, aHashedAuth, "", "", authCode, new ITaskCallback.Stub() {
    			
    			@Override
    			public void notifyTask(int retcode, String uid) {
    				try{
    		            if (retcode == 0){
    		            	ActivityHelper.clearUserData(WXEntryActivity.this, uid);
    						// Type 6 sent an empty id to loginFull, so the returned uid is saved
    						// in both id positions. Success then sets RESULT_OK with both extras
    						// and finishes.
    						AppPrefs.saveFbRegistration(WXEntryActivity.this, aType, uid, aHashedAuth, ServiceStub.gender, uid);
    						final Intent intent = new Intent();
    						intent.putExtra("chrl.dt", true);
    						intent.putExtra("chrl.dt2", true);
    						setResult(RESULT_OK, intent);
    						finish();
    		            }else{
    		            	// The error message and dismissal are posted with runOnUiThread
    		            	// because they touch views; e.g. retcode 5 shows "ERROR:5".
    		            	runOnUiThread(new Runnable() {
    							
    							@Override
    							public void run() {
    								try {
	    		            			AppUtils.showLongMessage(WXEntryActivity.this, "ERROR:"+retcode);
	    		            			ActivityHelper.dismissWaitingDialog();
    								}catch (Exception e){Logger.error("FirstTimenewAct", e);}
    							}
    						});
    		            }
    				}catch (Exception e){Logger.error("FirstTimenewAct", e);}
    	           }
    		}, pendingInviteCode, pendingFlag, loc, "", null, null, null, null, pendingTime);
		}else if (aType == 7){
    		ActivityHelper.showWaitingDialog(this, R.string.please_wait);
    		// Unlike type 6, this call sends the stored weiboUid plus a profile URL built by
    		// appending weiboUid to the fixed prefix.
    		IMWrap.getInstance().loginFull(aType, aHashedAuth, weiboUid, "", authCode, new ITaskCallback.Stub() {
    			
    			@Override
    			public void notifyTask(int retcode, String uid) {
    				try{
    		            if (retcode == 0){
    		            	ActivityHelper.clearUserData(WXEntryActivity.this, uid);
    						// Here the saved external id is weiboUid, not the returned uid.
    						AppPrefs.saveFbRegistration(WXEntryActivity.this, aType, WXEntryActivity.weiboUid, aHashedAuth, ServiceStub.gender, uid);
    						final Intent intent = new Intent();
    						intent.putExtra("chrl.dt", true);
    						intent.putExtra("chrl.dt2", true);
    						setResult(RESULT_OK, intent);
    						finish();
    		            }else{
    		            	runOnUiThread(new Runnable() {
    							
    							@Override
    							public void run() {
    								try {
    		            			AppUtils.showLongMessage(WXEntryActivity.this, "ERROR:"+retcode);
    		            			ActivityHelper.dismissWaitingDialog();
    								}catch (Exception e){Logger.error("FirstTimenewAct", e);}
    							}
    						});
    		            }
    				}catch (Exception e){Logger.error("FirstTimenewAct", e);}
    	           }
    		}, pendingInviteCode, pendingFlag, loc, "http://weibo.com/u/"+weiboUid, null, null, null, null, pendingTime);
		}
    }
    
	/**
	 * Called from the username field's focus listener. Nothing happens for empty text or while the
	 * field still has focus. On focus loss, an email hides the country spinner and a numeric id
	 * shows it. The adapter is created and preselected only once; any other text hides the spinner
	 * and sets an error.
	 */
	public void validateUsername(EditText username, View view, boolean hasFocus) {
		String usernameStr = UrlBuilder.textOf(username);
		if (usernameStr.length() == 0)return;
		if (!hasFocus){
			if( AppUtils.isValidEmail(usernameStr) ) {
				findViewById(R.id.sp_country_list).setVisibility(View.GONE);
			}else if(AppUtils.isValidNumericId(usernameStr)) {
				final Spinner spinner = (Spinner)findViewById(R.id.sp_country_list);
				spinner.setVisibility(View.VISIBLE);
				if (countryAdapter == null) {
					countryAdapter = new CountryListAdapter(WXEntryActivity.this);
					spinner.setAdapter(countryAdapter);
					countryAdapter.selectLocationCountry(spinner);
				}
			}else{
				findViewById(R.id.sp_country_list).setVisibility(View.GONE);
				Drawable warn = getResources().getDrawable(R.drawable.warning);
				// setError draws the icon only if its bounds are already set, so the warning
				// drawable is sized to its intrinsic width and height first.
				warn.setBounds(0, 0, warn.getIntrinsicWidth(), warn.getIntrinsicHeight());
				username.setError(getString(R.string.error_invalid_username), warn);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Routes results by request code: 722 comes from the menu's registration screen, and 727
		// and 730 from the same screen opened after a WeChat or Weibo 160 reply. 728 and 729 come
		// from LocateActivityChina, and anything else goes to the Weibo SSO handler.
		switch (requestCode) {
		case 722:
			if (resultCode == RESULT_OK) {
				// RESULT_OK from registration is forwarded as this activity's own result, without
				// extras, before finishing.
				setResult(RESULT_OK);
				finish();
			}else if (resultCode == RESULT_FIRST_USER) {
				// RESULT_FIRST_USER carries the invite code, flag and time that loginWithLocation
				// sends later.
				pendingInviteCode = data.getStringExtra("chrl.dt");
				pendingFlag = data.getIntExtra("chrl.dt2", 0);
				pendingTime = data.getLongExtra("chrl.dt4", 0);
                final MyLocation loc = IMWrap.getInstance().getMyLocation();
                // A known, set location goes straight to loginWithLocation as type 6. Otherwise a
                // fresh fetch feeds the location picker.
                if (loc == null || loc.isUnset()) {
                    LocationUtils.fetchLocation(new ObjectCallback() {

                        @Override
                        public void onItem(int requestCode, Object item) {
                            // A null or non-MyLocation item becomes a 0,0 location with empty
                            // strings, so the picker always receives a location extra.
                            MyLocation location = item == null
                                    ? new MyLocation(0.0, 0.0, "", "", "")
                                    : item instanceof MyLocation ? (MyLocation)item :
                                    new MyLocation(0.0, 0.0, "", "", "");
                            final Intent intent = new Intent(WXEntryActivity.this, LocateActivityChina.class);
                            intent.putExtra("chrl.dt8", (Parcelable) location);
                            // Request 728 brings the picked coordinates back to the 728/729 case,
                            // which maps it to type 6.
                            WXEntryActivity.this.startActivityForResult(intent, 728);
                        }
                    });
                } else {
                    ActivityHelper.showWaitingDialog(WXEntryActivity.this, R.string.please_wait);
                    loginWithLocation(loc, 6);
                }
			}
			break;
		case 728:
		case 729:
		    // 728 logs in as type 6 and 729 as type 7, matching the flow that opened the picker.
		    final int atype = requestCode==728?6:7;
		    if (resultCode == RESULT_OK) {
		        // Missing extras fall back to -1 for both latitude and longitude.
		        double lat = data.getDoubleExtra("chrl.dt", -1);
		        double log = data.getDoubleExtra("chrl.dt2", -1);
		        // GeoLookupTask runs on its own thread and posts DeliverLocationTask or
		        // LocationNotFoundTask back through runOnUiThread. The not-found path dismisses
		        // the waiting dialog shown below.
		        final Runnable task = new GeoLookupTask(this, lat, log, atype);
                new Thread(task).start();
                ActivityHelper.showWaitingDialog(WXEntryActivity.this, R.string.please_wait);
		    }else{
		        // Leaving the picker without a result closes this screen.
		        finish();
		    }
		    break;
		case 727:
		case 730:
		    // Same handling as 722, except the request decides the type. 727 (WeChat) uses type 6
		    // and picker code 728; 730 (Weibo) uses type 7 and picker code 729.
		    if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }else if (resultCode == RESULT_FIRST_USER) {
                pendingInviteCode = data.getStringExtra("chrl.dt");
                pendingFlag = data.getIntExtra("chrl.dt2", 0);
                pendingTime = data.getLongExtra("chrl.dt4", 0);
                final MyLocation pendingLoc = IMWrap.getInstance().getMyLocation();
                if (pendingLoc == null || pendingLoc.isUnset()) {
                    LocationUtils.fetchLocation(new ObjectCallback() {

                        @Override
                        public void onItem(int requestCode2, Object item) {
                            MyLocation loc = item == null
                                    ? new MyLocation(0.0, 0.0, "", "", "")
                                    : item instanceof MyLocation ? (MyLocation)item :
                                    new MyLocation(0.0, 0.0, "", "", "");
                            final Intent intent = new Intent(WXEntryActivity.this, LocateActivityChina.class);
                            intent.putExtra("chrl.dt8", (Parcelable) loc);
                            // The outer requestCode is used here; the callback's own parameter is
                            // named requestCode2 so it does not shadow it. Example: a Weibo
                            // sign-up returns 730, the picker starts with 729, and its RESULT_OK
                            // later logs in as type 7.
                            WXEntryActivity.this.startActivityForResult(intent, requestCode==727?728:729);
                        }
                    });
                } else {
                    ActivityHelper.showWaitingDialog(WXEntryActivity.this, R.string.please_wait);
                    loginWithLocation(pendingLoc, requestCode==727?6:7);
                }
            }
			break;
		default:
		    // Before the first Weibo press the handler is null, and results go only to the
		    // superclass.
		    if (weiboSsoHandler != null) {
	            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	            super.onActivityResult(requestCode, resultCode, data);
		    }else {
		        super.onActivityResult(requestCode, resultCode, data);
		    }
			break;
		}
	}

	@Override
	public void onClick(final View v) {
		// Dispatches four ids. button3 opens ForgetPasswordPhoneDialog, and the WeChat button has
		// WxLoginHelper send an auth request through wxApi. The Weibo button starts SSO
		// authorization, and bt_login validates the fields.
		final int id = v.getId();
		if (id == android.R.id.button3) {
            final ForgetPasswordPhoneDialog dialog = new ForgetPasswordPhoneDialog(WXEntryActivity.this);
            dialog.show();
        }else if (id == R.id.bt_login_wechat) {
            WxLoginHelper.getInstance();
            WxLoginHelper.requestWeChatAuth(WXEntryActivity.this, wxApi);
        }else if (id == R.id.bt_login_weibo) {
    		// AuthInfo and SsoHandler are built once and reused on later presses.
    		if (weiboSsoHandler == null) {
                weiboAuthInfo = new AuthInfo(getApplicationContext(), "YOUR_WEIBO_APP_KEY",
                        "https://api.weibo.com/oauth2/default.html", "email");
                weiboSsoHandler = new SsoHandler(WXEntryActivity.this, weiboAuthInfo);
    			
    		}
    		weiboSsoHandler.authorize(new WeiboAuthListener());
        }else if(id == R.id.bt_login){
			String username = UrlBuilder.textOf(((EditText)findViewById(R.id.et_username))).toLowerCase(Locale.ENGLISH);
			String password = ((EditText)findViewById(R.id.et_password)).getText().toString();
			if (  (username.length() > 0) && (password.length() > 0) ){
				if (AppUtils.isValidEmail(username)){
					ActivityHelper.showWaitingDialog(this, R.string.please_wait);
					// The email login passes no callback here, so the waiting dialog stays until
					// something else, such as actionReceiver, dismisses it.
					IMWrap.getInstance().login(this, true, password, username, true, "");
				} else if (AppUtils.isValidNumericId(username)){
					// On the first press for a numeric id, this only creates the adapter and
					// selects the location country; no login is sent, so no wait is shown.
					if (countryAdapter == null) {
						final Spinner spinner = (Spinner)findViewById(R.id.sp_country_list);
						if (countryAdapter == null) {
							countryAdapter = new CountryListAdapter(WXEntryActivity.this);
							spinner.setAdapter(countryAdapter);
							countryAdapter.selectLocationCountry(spinner);
						}
					}else{
						// Once the adapter exists, buildPhone combines the selected country's name
						// with the typed digits. The combined value also goes to WxLoginCallback.
						username = UrlBuilder.buildPhone(countryAdapter.getCountryName(	((Spinner)findViewById(R.id.sp_country_list)).getSelectedItemPosition()), username);
						ActivityHelper.showWaitingDialog(this, R.string.please_wait);
						IMWrap.getInstance().loginPhone(password, username, "", new WxLoginCallback(this, username, password));
					}
				} else {
					// An id that is neither an email nor numeric shakes the button and re-enables
					// the menu login item; an empty field does the same below.
					v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    setLoginMenuEnabled(true);
				}
			} else {
				v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                setLoginMenuEnabled(true);
			}

        }
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Sets up the themed layout, restores a saved email, installs field validators and click
		// listeners, then connects the WeChat API.
		final View loginPage = ThemeUtils.inflateThemedLayout(WXEntryActivity.this, R.layout.first_time_login);
		getSupportActionBar().setIcon(R.drawable.actionbar_icon);
		findViewById(android.R.id.button3).setOnClickListener(this);

        final EditText userEdit = (EditText)findViewById(R.id.et_username);
        ThemeUtils.applyEditTextTint(userEdit);
        // The AppPrefs email wins. The emlBkup entry in the rxs preferences is only a fallback,
        // and any error reading it is ignored.
        final String emailBkup = AppPrefs.getEmail(this);
        if (emailBkup != null && emailBkup.length() > 0) {
            userEdit.setText(emailBkup);
        }else {
            try {
                final SharedPreferences prefs = getSharedPreferences("rxs", MODE_PRIVATE);
                final String eBackup = prefs.getString("emlBkup", "");
                if (eBackup != null && eBackup.length() > 0) userEdit.setText(eBackup);
            } catch (Exception e) {}
        }
		// Validation runs only on focus loss; see validateUsername.
		userEdit.setOnFocusChangeListener((view, hasFocus) -> validateUsername(userEdit, view, hasFocus));
		
		final EditText passWordEdit = (EditText) findViewById(R.id.et_password);
		ThemeUtils.applyEditTextTint(passWordEdit);
		passWordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View view, final boolean hasFocus) {
				String passWordStr = passWordEdit.getText().toString();
				if (!hasFocus ) {
					// Only lengths 1 to 3 are flagged. An empty password gets no error here; the
					// login click rejects it instead.
					if ( (passWordStr.length() < 4) && (passWordStr.length() > 0)){
						Drawable warn = getResources().getDrawable(R.drawable.warning);
						warn.setBounds(0, 0, warn.getIntrinsicWidth(), warn.getIntrinsicHeight());
						passWordEdit.setError(getString(R.string.error_invalid_password), warn);
					}
				}
			}
		});
		
		final View loginButtonDef = findViewById(R.id.bt_login);
		loginButtonDef.setOnClickListener(this);
		ThemeUtils.applyTintToView(loginButtonDef);
		
		findViewById(R.id.bt_login_wechat).setOnClickListener(this);
		findViewById(R.id.bt_login_weibo).setOnClickListener(this);
		SettingsNewActivity.setPrivacyLink(this, (TextView) findViewById(R.id.privacy));
		
		final Intent intent = getIntent();
		if (intent != null){
            // A launch intent with the chrl.dt extra also opens TutorActivity on top of this
            // screen.
            if (intent.hasExtra("chrl.dt")){
                startActivity( new Intent(this, TutorActivity.class) );
            }
		}

        // handleIntent dispatches a WeChat reply in the launch intent to onReq or onResp; later
        // replies arrive through onNewIntent.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
		// RESULT_FIRST_USER is what the caller sees unless a successful login replaces it with
		// RESULT_OK.
		setResult(RESULT_FIRST_USER);
        // The storage check runs only when checkLocationPermission returns true.
        if (PermissionUtils.checkLocationPermission(this)){
            PermissionUtils.checkStoragePermission(this, loginPage);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.first_time_new, menu);
		ThemeUtils.tintMenuIcons(menu);
        // Kept for setLoginMenuEnabled; the item's title is then replaced with the welcome string.
        optionsMenu = menu;
        menu.findItem(R.id.action_login_or_register).setTitle(R.string.welcome);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// flagCache is reached through the class, so it is shared. Every bitmap in it is
			// recycled by index and the cache is emptied; any failure is swallowed.
			final int count = CountryListAdapter.flagCache.size();
			for(int i=0; i<count; i++){
				final int key = CountryListAdapter.flagCache.keyAt(i);
				CountryListAdapter.flagCache.get(key).getBitmap().recycle();
			}
			CountryListAdapter.flagCache.clear();
		}catch (Exception ignored){}
	}
	
	/**
	 * Receives the Weibo SSO outcome; onCancel leaves the screen as it is.
	 */
	private class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {
        WeiboAuthListener() {}

        @Override
        public void onComplete(final Bundle values) {
            // A valid token is hashed with MD5 and sent to loginFull as type 7 with the Weibo uid.
            // Result 0 saves the registration, sets RESULT_OK and finishes. Result 160 stores the
            // uid and token and opens registration with request 730. Any other result shows a
            // failure message.
            final Oauth2AccessToken response = Oauth2AccessToken.parseAccessToken(values);
            final Activity activity = WXEntryActivity.this;
            if(response.isSessionValid()) {
                final String hashedAuth = AppUtils.md5(response.getToken());
                IMWrap.getInstance().loginFull(7, hashedAuth, response.getUid(), "", response.getToken(), new ITaskCallback.Stub() {
                    @Override
                    public void notifyTask(int result, String userName) {
                        // The waiting dialog is dismissed on the UI thread for every result,
                        // before the result is examined.
                        WXEntryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run(){
                                ActivityHelper.dismissWaitingDialog();
                            }
                        });
                        if (result == 0) {
                            ActivityHelper.clearUserData(activity, userName);
                            AppPrefs.saveFbRegistration(activity, 7, response.getUid(), hashedAuth, ServiceStub.gender, userName);
                            final Intent data = new Intent();
                            data.putExtra("chrl.dt", true);
                            activity.setResult(RESULT_OK, data);
                            activity.finish();
                        } else {
                            if (result == 160) {
                                // Storing the uid and token lets loginWithLocation finish the type
                                // 7 login once registration returns through 730.
                                weiboUid = response.getUid();
                                authCode = response.getToken();
                                final Intent intent = new Intent(activity, FirstTimeNewUserActivityChina.class);
                                intent.putExtra("chrl.dt", true);
                                startActivityForResult(intent, 730);
                            } else {
                                AppUtils.showLongMessage(WXEntryActivity.this, "wechat login failed:" + result);
                            }
                        }
                    }
                }, null, 0, null, null, null, null, null, null, 0);
            } else {
                // An invalid session reports the code value from the returned bundle.
                String code = values.getString("code");
                Toast.makeText(WXEntryActivity.this, "weibo failed code:"+code, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(WXEntryActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
	    String schema = intent.getDataString();
        // setIntent makes getIntent return this intent, and handleIntent passes any WeChat reply
        // in it to onReq or onResp.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The login-or-register item opens FirstTimeNewUserActivityChina for request 722 with a
		// slide transition.
		if (item.getItemId() == R.id.action_login_or_register){
			startActivityForResult(new Intent(this, FirstTimeNewUserActivityChina.class), 722);
			Navigator.applySlideTransition(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		isResumed = false;
		super.onPause();
	}

	@Override
	public void onReq(BaseReq baseReq) {
        final int atype = baseReq.getType();
        // An incoming SENDAUTH request just closes the screen; other request types are ignored.
        if (atype == ConstantsAPI.COMMAND_SENDAUTH) {
            finish();
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    // Permission results are handed to PermissionUtils together with this activity.
	    PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
	}
	

	/**
	 * Handles WeChat results. For a successful auth that carries the state WxLoginHelper sent, a
	 * fresh install logs in as type 6; otherwise the code goes to bindFacebook. A successful share
	 * toasts, and any non-zero errCode closes the screen unless this is a fresh install.
	 */
	@Override
	public void onResp(BaseResp resp) {

	    final int atype = resp.getType();
	
        final int errCode = resp.errCode;
        if (errCode == 0) {
            // WeChat authorization result
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH
                    && WxLoginHelper.sentState != null && WxLoginHelper.sentState.equals(((SendAuth.Resp) resp).state)) {
                // The state check means only a reply to the request WxLoginHelper sent is acted
                // on. A reply with a different or missing state matches neither branch and does
                // nothing.
                final String code = ((SendAuth.Resp) resp).code;
                   AppPrefs.isFreshInstall(getApplicationContext());
                   // The cancelable waiting dialog is posted through runOnUiThread before either
                   // network call starts.
                   runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityHelper.showCancelableWaiting(WXEntryActivity.this, R.string.please_wait);
                    }
                });
                   if (AppPrefs.isFreshInstall(getApplicationContext())) {
                       final String hashedAuth = AppUtils.md5(code);
                       // The type 6 login sends the MD5 of the code as the hash and the raw code
                       // as the token, with no invite, location or time.
                       IMWrap.getInstance().loginFull(6, hashedAuth, "", "", code, new ITaskCallback.Stub() {
                           @Override
                           public void notifyTask(int retcode, String uid) {
                        	   runOnUiThread(new Runnable() {
								@Override
								public void run() {
		                			ActivityHelper.dismissWaitingDialog();
								}
							});
                               // On success the dialog is dismissed again. RESULT_OK with chrl.dt
                               // is set and the activity finishes, unless it is already finishing.
                               if (retcode == 0){
                                   ActivityHelper.clearUserData(WXEntryActivity.this, uid);
                                   AppPrefs.saveFbRegistration(getApplicationContext(), 6, uid, hashedAuth, ServiceStub.gender, uid);
                                   WXEntryActivity.this.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
    		                               ActivityHelper.dismissWaitingDialog();
                                           if (!WXEntryActivity.this.isFinishing()) {
                						   Intent data = new Intent();
                						   data.putExtra("chrl.dt", true);
                						   WXEntryActivity.this.setResult(RESULT_OK, data);
                						   WXEntryActivity.this.finish();
                                           }
                                       }
                                   });
                               } else {
                                   if (retcode == 160) {
                                   	// A 160 reply keeps the code in authCode and empties weiboUid.
                                   	// It then opens registration with 727, whose result reaches
                                   	// loginWithLocation as type 6.
                                   	WXEntryActivity.authCode = code;
                                   	WXEntryActivity.weiboUid = "";
                                   	runOnUiThread(new Runnable() {
										@Override
										public void run() {
				                			ActivityHelper.dismissWaitingDialog();
										}
									});
                				final Intent intent = new Intent(WXEntryActivity.this, FirstTimeNewUserActivityChina.class);
                    			intent.putExtra("chrl.dt", true);
                    			startActivityForResult(intent, 727);
                                       
                                   } else {
                                	   WXEntryActivity.this.runOnUiThread(new Runnable() {
  										@Override
  										public void run() {
  				                			ActivityHelper.dismissWaitingDialog();
  										}
  									});
                                       AppUtils.showLongMessage(WXEntryActivity.this, "wechat login failed:" + retcode);
                                   }
                               }
                           }
                       }, null, 0, null, null, null, null, null, null, 0);
                   } else {
                       // Not a fresh install, so the code goes to bindFacebook. 209 and 1451 toast
                       // their own strings, and any other non-zero code toasts error_invalid. The
                       // screen closes afterwards whatever the retcode.
                       IMWrap.getInstance().bindFacebook(getApplicationContext(), code, new ITaskCallback.Stub() {

                           @Override
                           public void notifyTask(final int retcode, String message) {
                               WXEntryActivity.this.runOnUiThread(new Runnable() {

                                   @Override
                                   public void run() {
                                	   try{
                                		   ActivityHelper.dismissWaitingDialog();
	                                       if (retcode != 0) {
	                                           if (retcode == 209) {
	                                               AppUtils.showToast(WXEntryActivity.this, R.string.bind_failed_account_banned);
	                                           } else if (retcode == 1451) {
		                                           AppUtils.showToast(WXEntryActivity.this, R.string.error_account_weixin_exist);
	                                           } else {
	                                               AppUtils.showToast(WXEntryActivity.this, R.string.error_invalid);
	                                           }
	                                       }
	                                       if (!WXEntryActivity.this.isFinishing()) {
	                                           WXEntryActivity.this.finish();
	                                       }
                                	   }catch (Exception e){Logger.error("FirstTimenewAct", e);}
                                   }
                               });
                           }
                       });
                   }
            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                SendMessageToWX.Resp filpartResp = (SendMessageToWX.Resp) resp;
                // A successful share toasts the shared string and closes the screen unless this is
                // a fresh install.
                Toast.makeText(this, R.string.shared, Toast.LENGTH_SHORT).show();
                   if (!AppPrefs.isFreshInstall(this) && !isFinishing()) {
                       finish();
                   }
            }
        } else {
        	if (!isFinishing() && !AppPrefs.isFreshInstall(this)){
        		finish();
        	}
        }
	}

	@Override
	protected void onResume() {
		isResumed = true;
		super.onResume();
		
	}
	
	@Override
    protected void onStart() {
		super.onStart();
		// The receiver is registered in onStart and unregistered in onStop, so broadcasts are
		// handled only while the screen is visible. RECEIVER_NOT_EXPORTED limits it to broadcasts
		// from this app.
		androidx.core.content.ContextCompat.registerReceiver(this, actionReceiver, actionFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
    protected void onStop() {
		super.onStop();
		unregisterReceiver(actionReceiver);
        // The waiting dialog is also dismissed on stop, so it does not outlive the visible screen.
        ActivityHelper.dismissWaitingDialog();
	}
	
	/**
	 * Built in an instance initializer, which runs before the constructor body, so the filter
	 * exists before onStart registers the receiver.
	 */
	private final IntentFilter actionFilter;
	{
		actionFilter = new IntentFilter();
		actionFilter.addAction("chrl.aem");
		actionFilter.addAction("chrl.acsm");
		actionFilter.addAction("ac.l.s");
	}
	
	/**
	 * Handles three actions: chrl.aem reports an error code, chrl.acsm shows the message in its
	 * chrl.dt extra, and ac.l.s ends the login with RESULT_OK and finish.
	 */
	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try{ 
				final Activity activity = WXEntryActivity.this;
				final String action = intent.getAction();
				if (action.equals("chrl.aem")) {
					// error
					if (isResumed){
						// A missing code defaults to -1 and goes to showErrorFromIntent. 404 shows
						// the update message, toggles the APK download and finishes; 160 and 119
						// get their own toasts.
						final int err = intent.getIntExtra("chrl.dt", -1);
						if (err == 404) {
							AppUtils.showToast(activity, R.string.please_update_to_latest_version);
							ActivityHelper.toggleApkDownload(activity, "com.velbetro.sayhi");
							activity.finish();
						} else if (err ==  160) {
							AppUtils.showToast(activity, R.string.error_no_user_found);
						} else if (err ==  119) {
							AppUtils.showToast(activity, R.string.invalid_username_password);
						}else {
							ViewHelper.showErrorFromIntent(activity, intent);
						}
					}
					// The dialog is dismissed and the menu login item re-enabled even while
					// paused, so the screen is usable when the user returns.
					ActivityHelper.dismissWaitingDialog();
					setLoginMenuEnabled(true);
				} else if(action.equals("chrl.acsm")){
					AppUtils.showLongMessage(activity, intent.getStringExtra("chrl.dt"));
				} else if (action.equals("ac.l.s")){
					ActivityHelper.dismissWaitingDialog();

					if (!activity.isFinishing()) {
						final Intent data = new Intent();
						data.putExtra("chrl.dt", true);
						activity.setResult(RESULT_OK, data);
						activity.finish();
					}
				}
			}catch (Exception e){Logger.error("FirstTimenewAct", "ERROR in onReceive", e);}
		}
	};
}
