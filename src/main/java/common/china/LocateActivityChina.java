/*
 * Map screen where the user picks a location by centering a Baidu map, used in two modes. With
 * extra "chrl.dt8" it only picks: the Locate button returns the map center as the activity result.
 * Otherwise it registers: the button broadcasts the center with the device id, country code, name
 * and type, then waits for a "chrl.arr" or "chrl.aem" broadcast. That reply either saves the
 * registration data or shows an error, then finishes. On API 23 and up, onCreate runs initContent
 * only if READ_PHONE_STATE is already granted.
 */
package common.china;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.Logger;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.chatview.ViewHelper;

import common.utils.AppUtils;
import common.utils.PermissionUtils;

public class LocateActivityChina extends FragmentActivity {

    /**
     * These four are static and shared by every instance; sendLocation sends the values that the
     * latest initContent set.
     */
    private static String name;
    private static int type;
    private static int countryCode;
    private static String deviceId;
    /**
     * String ids for dialog 1's title and message, set in initContent before showDialog(1).
     */
    private int titleResId = -1;
    private int messageResId = -1;
    private MapView mapView;
    /**
     * True when started with a location to pick; sendLocation then returns a result instead of
     * broadcasting.
     */
    private boolean pickOnly = false;
    /**
     * Starting center in pick mode; null or unset falls back to the default center.
     */
    private MyLocation initialLocation = null;

    /**
     * Receives the service's answer to the broadcast that sendLocation sends; it is registered
     * only between onStart and onStop.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                final String action = intent.getAction();

                if (action.equals("chrl.arr")) {
                    ActivityHelper.dismissWaitingDialog();
                    // Only a reply carrying "chrl.dt" saves the registration data and finishes
                    // with RESULT_OK; otherwise the screen stays open with the waiting dialog
                    // dismissed.
                    if (intent.hasExtra("chrl.dt")) {
                        final String password = intent.getStringExtra("chrl.dt");
                        final int serviceMode = intent.getIntExtra("chrl.dt2", 0);
                        final String validationCode = intent.getStringExtra("chrl.dt3");
                        final String password2 = intent.getStringExtra("chrl.dt4");

                        // The argument order differs from the extra order: "chrl.dt3", "chrl.dt4",
                        // "chrl.dt2", then "chrl.dt".
                        AppPrefs.saveRegistrationInfo(LocateActivityChina.this,
                                validationCode, password2, serviceMode, password);

                        LocateActivityChina.this.setResult(RESULT_OK);
                        finish();
                    } else if (intent.hasExtra("chrl.dt2")) {
                    }
                } else if (action.equals("chrl.aem")) {
                    final Activity activity = LocateActivityChina.this;
                    // A missing code reads as -1, which falls through to the generic error view.
                    final int errorCode = intent.getIntExtra("chrl.dt", -1);
                    // Codes 404 and 1451 show a toast and finish right here, and 193, 160 and 154
                    // only show a toast; every code then sets RESULT_FIRST_USER and finishes
                    // below.
                    if (errorCode == 404) {
                        AppUtils.showToast(activity, R.string.please_update_to_latest_version);
                        ActivityHelper.openStorePage(activity, "com.velbetro.sayhi");
                        activity.finish();
                    } else if (errorCode == 1451) {
                        AppUtils.showToast(activity, R.string.error_phone_already_registered);
                        activity.finish();
                    } else if (errorCode == 193) {
                        AppUtils.showToast(activity, R.string.mobile_verification_wrong);
                    } else if (errorCode == 160) {
                        AppUtils.showToast(activity, R.string.error_no_user_found);
                    } else if (errorCode == 154) {
                        AppUtils.showToast(activity, R.string.error_email_exist);
                    } else {
                        ViewHelper.showErrorFromIntent(activity, intent);
                    }
                    ActivityHelper.dismissWaitingDialog();
                    LocateActivityChina.this.setResult(RESULT_FIRST_USER);
                    finish();
                }
            }catch (Exception e){
                Logger.error("LocateActChina","ERROR in onReceive",e);
            }
        }
    };
    private final IntentFilter actionFilter;

    /**
     * The filter holds the two actions the receiver handles, and onStart registers it.
     */
    public LocateActivityChina() {
        final IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("chrl.arr");
        iFilter.addAction("chrl.aem");
        actionFilter = iFilter;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the bar shows no menu items.
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Delegates to the two-argument form with null args, so both paths share one switch.
		return onCreateDialog(id,null);
	}

	@Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        // Only id 1 is built, the location-not-found dialog, whose OK button just closes it; any
        // other id returns null.
        switch (id) {
            case 1:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(this.titleResId);
                builder.setMessage(this.messageResId);
                builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                return builder.create();

            default:
                return null;
        }
    }

    /**
     * Sets up the screen and reads the intent extras. SDKInitializer.initialize comes before
     * setContentView so the MapView in the layout is created with the SDK ready.
     */
    public void initContent() {


        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.locate);

        mapView = (MapView) findViewById(R.id.locate_map_view);

        final Intent intent = getIntent();

        // Pick mode depends only on the extra being present; a null value leaves initialLocation
        // null, which later selects the default center.
        if (intent.hasExtra("chrl.dt8")) {
            pickOnly = true;
            initialLocation = intent.getParcelableExtra("chrl.dt8");
        }

        // The device id comes from the intent, otherwise from the "rxs" preferences, and may end
        // up null.
        if (intent.hasExtra("chrl.dt")) {
            deviceId = intent.getStringExtra("chrl.dt");
        } else {
            final SharedPreferences sharedPref = getSharedPreferences("rxs", Context.MODE_PRIVATE);
            deviceId = sharedPref.getString("deviceId", null);
        }
        // Defaults when an extra is absent: country code 0, name "No Name", type 1.
        countryCode = intent.getIntExtra("chrl.dt2", 0);
        if (intent.hasExtra("chrl.dt3")) {
            name = intent.getStringExtra("chrl.dt3");
        } else {
            name = "No Name";
        }

        type = intent.getIntExtra("chrl.dt4", 1);

        messageResId = R.string.msg_location_not_found_locate_manually;
        titleResId = R.string.title_location_not_found;

        // Extra "chrl.dt9" hides the top bar and the Locate button, and it is consumed so later
        // reads of this intent don't see it.
        if (intent.hasExtra("chrl.dt9")) {
            intent.removeExtra("chrl.dt9");
            findViewById(R.id.layout_top).setVisibility(View.GONE);
            findViewById(R.id.bt_locate).setVisibility(View.GONE);
        } else {

            ThemeUtils.applyViewTint(findViewById(R.id.layout_top));
            ThemeUtils.applyDarkBackground(findViewById(R.id.bt_locate));
        }

        final BaiduMap mapman = mapView.getMap();
        mapman.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Without a usable initial location, fall back to a fixed default center
        if (initialLocation == null || initialLocation.isUnset()) {
            // The default center is shown at zoom 10, a given location at zoom 4.
            mapman.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                    new LatLng(39.963175, 116.400244),
                    10.0f));
        } else {
            mapman.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                    new LatLng(initialLocation.latitude, initialLocation.longitude),
                    4.0f));
        }

        // The center is read from the map status only when the button is pressed, not in these
        // callbacks.
        mapman.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChange(MapStatus mapstatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapstatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
            }

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
				
			}
        });

        
        final View view = findViewById(R.id.bt_locate);
        // The button is animated in only when it is visible, i.e. not hidden by "chrl.dt9".
        if (view.getVisibility() != View.GONE){
        	ActivityHelper.animateViewIn(this, view);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendLocation(LocateActivityChina.this);

            }
        });

        final IMWrap wrap = IMWrap.getInstance();
        if (wrap != null) {
            // When isRegistering reports anything but ServiceStub.unsetValue, the waiting dialog
            // is shown at once.
            if (wrap.isRegistering() != ServiceStub.unsetValue) {
                ActivityHelper.showWaitingDialog(this, R.string.please_wait);
            }
        }

        // Register mode opens dialog 1 with the not-found title and message set above; pick mode
        // instead retitles the second child of layout_top and ignores any failure of those casts.
        if (!pickOnly) {
            showDialog(1);
        }else{
            try{
                ((TextView)((ViewGroup)findViewById(R.id.layout_top)).getChildAt(1)).setText(getString(R.string.choose_location));
            }catch (Exception ignore){

            }
        }
    }

    // Returns the map center to the caller, or sends it to the service for registration
    static void sendLocation(LocateActivityChina activity) {
        final MapView mapView = activity.mapView;
        // The map center's coordinates are the chosen location.
        final double lat = mapView.getMap().getMapStatus().target.latitude;
        final double lng = mapView.getMap().getMapStatus().target.longitude;

        if (activity.pickOnly) {
            final Intent intent = new Intent();
            // Pick-mode result: latitude in "chrl.dt", longitude in "chrl.dt2".
            intent.putExtra("chrl.dt", lat);
            intent.putExtra("chrl.dt2", lng);
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        } else {
            // Extras "chrl.dt" to "chrl.dt6" carry the coordinates and the static registration
            // fields; the answer arrives in actionReceiver.
            final Intent intent = new Intent("serv.choo.loc");
            intent.putExtra("chrl.dt", lat);
            intent.putExtra("chrl.dt2", lng);
            intent.putExtra("chrl.dt3", deviceId);
            intent.putExtra("chrl.dt4", countryCode);
            intent.putExtra("chrl.dt5", name);
            intent.putExtra("chrl.dt6", type);
            intent.putExtra("chrl.dt10", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            ActivityHelper.showWaitingDialog(activity, R.string.please_wait);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// mapView is null when initContent hasn't run, e.g. while the permission request is
		// pending.
		if(mapView!=null){
			mapView.onPause();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Hands the result of request 108 to PermissionUtils.
		PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (mapView!=null){
			mapView.onResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
		androidx.core.content.ContextCompat.registerReceiver(this, actionReceiver, actionFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so a reply that arrives while the screen is
		// stopped is not received; any waiting dialog is also closed.
		unregisterReceiver(actionReceiver);
		ActivityHelper.dismissWaitingDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final int sdkVersion = android.os.Build.VERSION.SDK_INT;
		// Below API 23 there are no runtime permissions, so the content is set up at once.
		if (sdkVersion < Build.VERSION_CODES.M) {
			initContent();
		} else if (sdkVersion >= Build.VERSION_CODES.M) {
			// READ_PHONE_STATE must already be granted for initContent to run from here.
			boolean hasCallLogPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			if (hasCallLogPermission){
				initContent();	
			} else {
				// Content is set up once the permission result arrives
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_PHONE_STATE)){
					// When a rationale is due, the explanation toast is shown first; both branches
					// request the permission with code 108.
					AppUtils.showToast(this, R.string.explain_permission_read_phone_state);
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 108);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 108);
				}
			}
		}
	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map is destroyed only if initContent created it.
		if(mapView!=null){
		mapView.onDestroy();  
        }  
	}
}
