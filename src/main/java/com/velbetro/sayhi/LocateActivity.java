/*
 * Lets the user pick a point on a Google map and hands it back either as an activity result or as
 * a local broadcast carrying identity values read from the launching intent. onCreate copies
 * intent extras into fields (several of them static), asks for the map asynchronously and starts a
 * background task; once the map arrives, initMapView sets up my-location, the zoom and the locate
 * button, then centers on a supplied location or starts a thread with the locale's country name.
 * geocodeAddress fetches country bounds from the app server and posts them to the UI thread. The
 * receiver, registered only between onStart and onStop, handles the server's reply and closes the
 * activity with a result code. Package-level static helpers let separate runnables reach this
 * instance's private state.
 */
package com.velbetro.sayhi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.structs.MyLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import common.utils.AppUtils;
import common.utils.LocationHelper;
import dialogs.DialogOkListener;
import ui.DeviceInfo;
import ui.ViewHelper;

//This class extends AppCompatActivity and lets the user choose a location on a map.
//It registers a broadcast receiver to handle the reply after the chosen location was sent.
public class LocateActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    private GoogleMap map;
    /**
     * Static, so these values are shared by every LocateActivity and outlive the instance; each
     * onCreate overwrites them from the newest launching intent, and getSignupDeviceId reads
     * deviceId without needing an instance.
     */
    private static String deviceId;
    private static String displayName;
    private static int extraId;
    private static int extraType;
    /**
     * Fallback position for the no-map branch of sendLocationResult; filled from a usable last
     * known location or, when still null, from the center of the geocoded country bounds.
     */
    private LatLng latLng;

    /**
     * Handles only the two actions added to filter; because it is registered in onStart and
     * unregistered in onStop, replies that arrive while the activity is stopped are never seen.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // A broadcast with a null action throws here, and the catch at the end only logs
                // it, so such a broadcast is ignored.
                if (action.equals("chrl.arr")) {
                    ActivityHelper.hideProgress(LocateActivity.this);
                    if (intent.hasExtra("chrl.dt")) {
                        final String mail = intent.getStringExtra("chrl.dt");
                        final int rs = intent.getIntExtra("chrl.dt2", 0);
                        // preferCurrent is true only when the launching intent carried chrl.dt10,
                        // and it selects the register path over the login or verify path.
                        if (LocateActivity.isPreferCurrent(LocateActivity.this)) {
                            AppPrefs.handleRegister(rs, LocateActivity.this,
                                    intent.getStringExtra("chrl.dt3"),
                                    intent.getStringExtra("chrl.dt4"),
                                    mail);
                        } else {
                            String userId = intent.getStringExtra("chrl.dt5");
                            String mpass = intent.getStringExtra("chrl.dt6");
                            // If either credential is null or empty, the default login runs with
                            // the stored device id; the verify path is taken only when both are
                            // non-empty.
                            if ((userId == null) || (userId.length() <= 0) || (mpass == null) || (mpass.length() <= 0)) {
                                AppPrefs.handleLoginDefault(rs, LocateActivity.this, getSignupDeviceId(), mail);
                            } else {
                                AppPrefs.handleVerify(rs, LocateActivity.this, mpass, userId, mail);
                            }
                        }
                        // Each success that carries chrl.dt ends the activity with RESULT_OK once
                        // the preference handler has run.
                        LocateActivity.this.setResult(RESULT_OK);
                        LocateActivity.this.finish();
                    } else if (intent.hasExtra("chrl.dt2")) {
                    }
                } else if (action.equals("chrl.aem")) {
                    // -1 is used when the extra is absent, which matches no listed code and falls
                    // through to the generic error display.
                    int rs = intent.getIntExtra("chrl.dt", -1);
                    // Codes 404 and 1451 finish at once; 193, 160 and 154 only show a toast, yet
                    // the shared tail below still sets RESULT_FIRST_USER and finishes for every
                    // code.
                    if (rs == 404) {
                        AppUtils.showToast(R.string.please_update_to_latest_version,
                                LocateActivity.this);
                        ActivityHelper.openUpdatePage(LocateActivity.this);
                        LocateActivity.this.finish();
                    } else if (rs == 1451) {
                        AppUtils.showToast(R.string.error_phone_already_registered,
                                LocateActivity.this);
                        LocateActivity.this.finish();
                    } else if (rs == 193) {
                        AppUtils.showToast(R.string.mobile_verification_wrong,
                                LocateActivity.this);
                    } else if (rs == 160) {
                        AppUtils.showToast(R.string.error_no_user_found,
                                LocateActivity.this);
                    } else if (rs == 154) {
                        AppUtils.showToast(R.string.error_email_exist,
                                LocateActivity.this);
                    } else {
                        com.velbetro.sayhi.chatview.ViewHelper.showErrorFromIntent(LocateActivity.this, intent);
                    }
                    ActivityHelper.hideProgress(LocateActivity.this);
                    // RESULT_FIRST_USER tells the caller the failure path was taken, distinct from
                    // RESULT_OK on success.
                    LocateActivity.this.setResult(RESULT_FIRST_USER);
                    LocateActivity.this.finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * String resources for dialog 1; they stay -1 until onCreate assigns the not-found title and
     * message.
     */
    private int titleRes = -1;
    private int messageRes = -1;

    /**
     * Both are set when the intent carries chrl.dt8; then the pick is returned as an activity
     * result instead of being broadcast, and the camera starts on that location.
     */
    private boolean hasInitialLocation = false;
    private MyLocation initialLocation = null;
    private boolean preferCurrent = false;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTranslucentStatus(this, true);
        try {
            // If inflating the layout throws, the activity finishes and returns before any view
            // lookup below, since those lookups need the views from this layout.
            setContentView(R.layout.locate);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                finish();
                return;
            } catch (Exception ignored) {
            }
        }
        final View topLayout = findViewById(R.id.layout_total);
        topLayout.setBackgroundColor(ViewHelper.getBackgroundColor(this));
        androidx.appcompat.widget.Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.title_choose_your_location);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        final Intent intent = getIntent();

        if (intent.hasExtra("chrl.dt8")) {
            hasInitialLocation = true;
            initialLocation = (MyLocation) intent.getParcelableExtra("chrl.dt8");
        }

        // The device id comes from the intent when present, otherwise from the private preferences
        // file under key deviceId, and stays null if neither has it.
        if (intent.hasExtra("chrl.dt")) {
            deviceId = intent.getStringExtra("chrl.dt");
        } else {
            final HashMap<String, Long> pendings = AppPrefs.pendingRequests;
            final SharedPreferences sp = getSharedPreferences("rxs", MODE_PRIVATE);
            deviceId = sp.getString("deviceId", null);
        }
        if (intent.hasExtra("chrl.dt10")) {
            preferCurrent = true;
        } else {
            preferCurrent = false;
        }
        // Defaults are extraId 0, displayName No Name and extraType 1; all three are copied into
        // the outgoing broadcast by sendLocationResult.
        extraId = intent.getIntExtra("chrl.dt2", 0);

        if (intent.hasExtra("chrl.dt3")) {
            displayName = intent.getStringExtra("chrl.dt3");
        } else {
            displayName = "No Name";
        }
        extraType = intent.getIntExtra("chrl.dt4", 1);

        messageRes = R.string.msg_location_not_found_locate_manually;
        titleRes = R.string.title_location_not_found;
        // chrl.dt9 hides the action bar and the locate button; removing the extra means a later
        // read of this same intent no longer sees it. Otherwise the button receives a top inset.
        if (intent.hasExtra("chrl.dt9")) {
            intent.removeExtra("chrl.dt9");
            getSupportActionBar().hide();
            findViewById(R.id.bt_locate).setVisibility(View.GONE);
        } else {
            DeviceInfo.applyTopInset(findViewById(R.id.bt_locate));
        }
        // The map fragment is found by android.R.id.summary inside the locate layout, and
        // getMapAsync delivers the map on the main thread.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(android.R.id.summary);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public final void onMapReady(GoogleMap googleMap) {
                // The map is stored first so initMapView can use it; the else branch runs only
                // when a null map is delivered, and then the button and country lookup are set up
                // without a map.
                LocateActivity.setMap(LocateActivity.this, googleMap);
                if (LocateActivity.getMap(LocateActivity.this) != null) {
                    LocateActivity.initMapView(LocateActivity.this);
                } else {
                    LocateActivity.initLocateButton(LocateActivity.this);
                }
            }
        });

        // Started alongside the map request on the shared executor, so it can finish before or
        // after onMapReady.
        AppConfig.executor.execute(new LoadMapTask(this, 13));
        // Bound to this activity's lifecycle at RESUMED, so the menu item exists only while the
        // activity is resumed.
        addMenuProvider(new MenuProvider() {
            @Override
            public final void onCreateMenu(Menu menu, MenuInflater inflater) {
                // If the user is connected
                IMWrap accountManager = IMWrap.getInstance();
                if (ConnectionState.isConnected()) {
                    // Item id 1 is the only item; its title reflects the current hidden flag, and
                    // it is added only while connected.
                    menu.add(Menu.NONE, 1, Menu.NONE, IMWrap.isLocationHidden() ? R.string.location_show : R.string.clear_location).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }

            @Override
            public final void onPrepareMenu(Menu menu) {
            }

            @Override
            public final boolean onMenuItemSelected(MenuItem item) {
                if (item.getItemId() == 1) {
                    if (!AppUtils.isNetworkAvailable(LocateActivity.this)) {
                        AppUtils.showToast(R.string.error_network_not_available, LocateActivity.this);
                        return true;
                    }
                    if (!ConnectionState.isConnected()) {
                        AppUtils.showToast(R.string.error_not_connected, LocateActivity.this);
                        return true;
                    }
                    final Boolean isAbleToLocate = !IMWrap.isLocationHidden();
                    if (isAbleToLocate == IMWrap.isLocationHidden()) {
                        return true;
                    }
                    // Progress is shown before the toggle is handed to the executor; the requested
                    // state is the opposite of the current hidden flag.
                    ActivityHelper.showProgress(R.string.please_wait, LocateActivity.this);
                    AppConfig.executor.execute(new ToggleLocationTask(this, isAbleToLocate, LocateActivity.this, 0));
                    return true;
                }
                return false;
            }

            @Override
            public final void onMenuClosed(Menu menu) {
            }
        }, this, Lifecycle.State.RESUMED);
    }

    /**
     * These static accessors let the helper runnables read and write the private state of a given
     * instance.
     */
    static GoogleMap getMap(LocateActivity locateActivity) {
        return locateActivity.map;
    }

    static boolean isPreferCurrent(LocateActivity locateActivity) {
        return locateActivity.preferCurrent;
    }

    static void setMap(LocateActivity locateActivity, GoogleMap map) {
        locateActivity.map = map;
    }

    /**
     * Runs once a map exists. My-location is enabled only when coarse location permission is
     * granted, and each call is wrapped because it can throw.
     */
    static void initMapView(LocateActivity locateActivity) {
        int permissionCheck =
                ContextCompat.checkSelfPermission(locateActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            try {
                locateActivity.map.setMyLocationEnabled(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                locateActivity.map.setMyLocationEnabled(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Zoom 2 gives a world-scale starting view; it is replaced by zoom 13 when an initial
        // location is supplied.
        locateActivity.map.moveCamera(CameraUpdateFactory.zoomTo(2));
        final View locateButton = locateActivity.findViewById(R.id.bt_locate);
        // The button is animated into view only if chrl.dt9 did not hide it, but its click
        // listener is attached either way.
        if (locateButton.getVisibility() != View.GONE) {
            ListLayoutFactory.setVisibilityAnimated(locateActivity, locateButton, true);
        }
        locateButton.setOnClickListener(new LocateButtonListener(locateActivity, 2));
        // Example: an initial location of 48.85, 2.35 moves the camera to zoom 13 centered on that
        // point, and no country lookup starts.
        if (locateActivity.hasInitialLocation && locateActivity.initialLocation != null) {
            locateActivity.map.moveCamera(CameraUpdateFactory.zoomTo(13));
            locateActivity.map.moveCamera(CameraUpdateFactory.newLatLng(
                    new LatLng(locateActivity.initialLocation.latitude,
                            locateActivity.initialLocation.longitude)));
        } else {
            // geocode locate onto map
            final String country = locateActivity.getResources().getConfiguration()
                    .locale.getCountry();
            final String countryDisplayName = locateActivity.getResources().getConfiguration()
                    .locale.getDisplayCountry(Locale.ENGLISH);
            // Both a non-empty country code and a non-empty English country name are required; a
            // locale without a country skips the thread and leaves the world view.
            if ((country != null) && (country.length() > 0)
                    && (countryDisplayName != null) && (countryDisplayName.length() > 0)) {
                Thread t = new Thread(new GameState(4,
                        locateActivity, countryDisplayName));
                t.start();
            }
        }

    }

    static void initLocateButton(LocateActivity locateActivity) {
        locateActivity.initLocateButtonAndGeocode();
    }

    /**
     * Built in the constructor because it is final and has to exist before onStart registers the
     * receiver with it.
     */
    private final IntentFilter filter;

    public LocateActivity() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("chrl.arr");
        intentFilter.addAction("chrl.aem");
        filter = intentFilter;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final Dialog onCreateDialog(final int id) {
        // Delegates to the two-argument form, so both dialog entry points build the same dialog.
        return onCreateDialog(id, null);
    }

    @Override
    protected final Dialog onCreateDialog(final int id, final Bundle args) {
        switch (id) {
            // Dialog 1 reports that no location was found and asks for manual placement, using
            // titleRes and messageRes set in onCreate.
            case 1:
                return new AlertDialog.Builder(this)
                        .setTitle(titleRes)
                        .setMessage(messageRes)
                        .setPositiveButton(R.string.ok, new DialogOkListener(3))
                        .create();
            default:
                return null;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true with no items keeps the options menu enabled; its only item comes from
        // the menu provider.
        return true;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Progress is shown whenever the connection state differs from its previous state.
        if (ConnectionState.state != ConnectionState.previousState) {
            ActivityHelper.showProgress(R.string.please_wait, this);
        }
        // Registered as not exported, so only broadcasts from within this app reach the receiver;
        // onStop unregisters it, keeping each registration paired with one removal.
        ContextCompat.registerReceiver(this,
                receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            // Without an initial location the not-found dialog appears on every start; with one,
            // the title switches to the choose prompt. Any exception here is ignored.
            if (!this.hasInitialLocation) {
                this.showDialog(1);
            } else {
                getSupportActionBar().setTitle(R.string.choose_location);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Progress is also hidden so it does not stay up while the activity is stopped.
        unregisterReceiver(receiver);
        ActivityHelper.hideProgress(this);
    }

    /**
     * Returns null for a missing fix and for a fix within 0.1 degrees of 0,0 on both axes.
     * Example: 0.05, -0.02 gives null, while 0.05, 10.0 is kept.
     */
    private LatLng getLastKnownLatLng() {
        MyLocation mloc = LocationHelper.getCurrentLocation(this);
        double x, y;
        if (mloc != null) {
            final double clat = mloc.latitude;
            final double clon = mloc.longitude;
            if (!(((Math.abs(clat) < 0.1f) && (Math.abs(clon) < 0.1f)))) {
                x = clat;
                y = clon;
                return new LatLng(x, y);
            }
        }
        return null;
    }

    private void geocodeAddress(final String country) throws Exception {
        // The query carries the country and the current time in milliseconds, and the whole string
        // goes through ApiRequest.signEncodeURL before being appended after ed.
        final String url = AppConfig.siteUrl + "geoc?ed=" + ApiRequest.signEncodeURL("c=" + country + "&vts=" + System.currentTimeMillis());
        URL myUrl = null;
        HttpURLConnection conn = null;
        myUrl = new URL(url);
        conn = (HttpURLConnection) myUrl.openConnection();
        final BufferedReader reader;
        try {
            // Any failure while opening disconnects the connection and rethrows to the caller.
            conn.setConnectTimeout(10000);
            conn.setUseCaches(false);
            // getResponseCode forces the request to be sent; on an HTTP error status
            // getInputStream then throws, which lands in the catch.
            conn.getResponseCode();
            conn.getResponseMessage();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } catch (Exception e) {
            conn.disconnect();
            throw e;
        }
        try {
            final StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // Expected shape: status, then results[0].geometry.bounds with northeast and southwest
            // lat and lng; a missing key throws and is only logged.
            final JSONObject root = new JSONObject(sb.toString());
            final String status = root.getString("status");
            // Any status other than OK leaves latLng and the camera untouched.
            if (status.equals("OK")) {
                final JSONArray jresults = root.getJSONArray("results");
                final JSONObject geometry = ((JSONObject) jresults.get(0))
                        .getJSONObject("geometry");
                final JSONObject bbounds = geometry.getJSONObject("bounds");
                final JSONObject northeast = bbounds.getJSONObject("northeast");
                final JSONObject southwest = bbounds.getJSONObject("southwest");
                // Both corners are included, so the bounds are exactly the returned box. Example:
                // northeast 10, 20 and southwest 0, 0 give a center of 5, 10.
                LatLngBounds.Builder llb_builder = new LatLngBounds.Builder();
                llb_builder.include(new LatLng(northeast.getDouble("lat"),
                        northeast.getDouble("lng")));
                llb_builder.include(new LatLng(southwest.getDouble("lat"),
                        southwest.getDouble("lng")));
                final LatLngBounds llb = llb_builder.build();
                // latLng is filled only when nothing set it earlier, so a usable last known
                // position wins over the geocoded center.
                if (latLng == null) {
                    latLng = llb.getCenter();
                }
                // This method runs on a worker thread, so the bounds are posted to the UI thread,
                // where map calls have to happen.
                this.runOnUiThread(new DispatchRunnable(14, LocateActivity.this, llb));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the connection disconnected whether parsing succeeded or
            // failed.
            reader.close();
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the camera target as the chosen point; a target within 1.5 degrees of 0,0 on both axes
     * counts as not chosen and is replaced by the map's my-location fix.
     */
    private void sendLocationResult() {

        if (map != null) {
            LatLng coor = this.map.getCameraPosition().target;
            // Example: target 0.4, -1.2 lies in the box, so my-location is tried; if that is null
            // or also inside the box, a toast asks the user to choose first and nothing is sent.
            if ((Math.abs(coor.latitude) < 1.5) && (Math.abs(coor.longitude) < 1.5)) {
                Location mLocation = null;
                try {
                    mLocation = this.map.getMyLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                try {
                    if (mLocation == null) {
                        AppUtils.showToast(R.string.error_choose_location_first, this);
                        return;
                    }
                    coor = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ((Math.abs(coor.latitude) < 1.5) && (Math.abs(coor.longitude) < 1.5)) {
                    AppUtils.showToast(R.string.error_choose_location_first, this);
                    return;
                }
            }
            // With an initial location the pick returns as RESULT_OK with latitude in chrl.dt and
            // longitude in chrl.dt2; otherwise a serv.choo.loc local broadcast carries it with the
            // identity fields, and the receiver's reply later closes the activity.
            if (hasInitialLocation) {
                final Intent finishIntent = new Intent();
                finishIntent.putExtra("chrl.dt", (double) coor.latitude);
                finishIntent.putExtra("chrl.dt2", (double) coor.longitude);
                setResult(RESULT_OK, finishIntent);
                finish();
                return;
            } else {
                final Intent intent = new Intent("serv.choo.loc");
                intent.putExtra("chrl.dt", coor.latitude);
                intent.putExtra("chrl.dt2", coor.longitude);
                intent.putExtra("chrl.dt3", deviceId);
                intent.putExtra("chrl.dt4", extraId);
                intent.putExtra("chrl.dt5", displayName);
                intent.putExtra("chrl.dt6", extraType);
                if (preferCurrent) {
                    intent.putExtra("chrl.dt10", true);
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                // Progress stays up until the receiver hides it on a reply or onStop hides it.
                ActivityHelper.showProgress(R.string.please_wait, this);
            }
        } else {
            // Without a map, latLng stands in for the camera target, and 0.0, 0.0 is sent when it
            // is null. Only this branch adds the country code under chrl.dt7.
            final String country = this.getResources().getConfiguration().locale.getCountry();
            final Intent intent = new Intent("serv.choo.loc");
            if (latLng != null) { // no map, use the last known or geocoded position
                intent.putExtra("chrl.dt", latLng.latitude);
                intent.putExtra("chrl.dt2", latLng.longitude);
            } else {
                intent.putExtra("chrl.dt", 0.0);
                intent.putExtra("chrl.dt2", 0.0);
            }
            // Here the result intent is the broadcast intent itself, carrying only the
            // coordinates.
            if (hasInitialLocation) {
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            intent.putExtra("chrl.dt3", deviceId);
            intent.putExtra("chrl.dt4", extraId);
            intent.putExtra("chrl.dt5", displayName);
            intent.putExtra("chrl.dt6", extraType);
            if (country != null) {
                intent.putExtra("chrl.dt7", country);
            }
            if (preferCurrent) {
                intent.putExtra("chrl.dt10", true);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            ActivityHelper.showProgress(R.string.please_wait, this);
        }
    }

    /**
     * Used when no map is available: wires the locate button to a click handler if visible and
     * starts a thread with the English country name under the same locale conditions as
     * initMapView.
     */
    private void initLocateButtonAndGeocode() {
        final View locateButton = findViewById(R.id.bt_locate);

        if (locateButton.getVisibility() != View.GONE) {
            locateButton.setOnClickListener(new LocateButtonClick(this, 2));
        }
        final String country = getResources().getConfiguration().locale.getCountry();
        final String countryDisplayName = getResources().getConfiguration().locale.getDisplayCountry(Locale.ENGLISH);
        if ((country != null) && (country.length() > 0)
                && (countryDisplayName != null) && (countryDisplayName.length() > 0)) {
            new Thread(new FailureTask(8, LocateActivity.this, countryDisplayName)).start();
        }

    }

    /**
     * Zoom is applied before centering, so the camera ends at zoom 13 on the point. If either
     * camera call throws, for instance while map is null, a thread is started with the address
     * instead.
     */
    static void moveCameraToLocation(LocateActivity locateActivity, LatLng latLng, String address) {
        try {
            locateActivity.map.moveCamera(CameraUpdateFactory.zoomTo(13));
            locateActivity.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            final Thread thread = new Thread(new UploadTask(10, locateActivity, address));
            thread.start();
        }
    }

    /**
     * This and confirmSelectedLocation both lead to the same sendLocationResult.
     */
    static void confirmLocation(LocateActivity locateActivity) {
        locateActivity.sendLocationResult();
    }

    /**
     * A usable last known position is stored and no request is made; otherwise geocodeAddress runs
     * its blocking network I/O on the calling thread.
     */
    static void lookupLocation(LocateActivity locateActivity, String address) {
        try {
            LatLng coor = locateActivity.getLastKnownLatLng();
            if (coor != null) {
                locateActivity.latLng = coor;
            } else {
                locateActivity.geocodeAddress(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Padding 0 fits the bounds edge to edge; newLatLngBounds throws if the map view has not been
     * laid out yet, and any failure here is ignored.
     */
    static void moveCameraToBounds(LocateActivity locateActivity, LatLngBounds bounds) {
        try {
            locateActivity.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        } catch (Exception e) {
        }
    }

    /**
     * Like geocodeAddress, but any exception is logged rather than passed to the caller.
     */
    static void geocodeAddressQuietly(LocateActivity locateActivity, String address) {
        try {
            locateActivity.geocodeAddress(address);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Sleeps one second on the calling thread, then posts a fallback runnable to the UI thread
     * only if no map has arrived by then.
     */
    static void waitForMapTimeout(LocateActivity locateActivity) {
        try {
            Thread.sleep(1000);
            if (locateActivity.map == null) {
                locateActivity.runOnUiThread(new FallbackRunnable(locateActivity, 6));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void confirmSelectedLocation(LocateActivity locateActivity) {
        locateActivity.sendLocationResult();
    }

    /**
     * Returns the static deviceId, which holds the value from whichever instance last ran
     * onCreate.
     */
    static String getSignupDeviceId() {
        return deviceId;
    }

    /**
     * Unlike lookupLocation, a usable last known position is also posted to the UI thread with the
     * address; without one, the country is geocoded on this thread.
     */
    static void updateLocationAndGeocode(LocateActivity locateActivity, String address) {
        try {
            LatLng coor = locateActivity.getLastKnownLatLng();
            if (coor != null) {
                locateActivity.latLng = coor;
            }
            if (coor != null) {
                locateActivity.runOnUiThread(new SendGroupImageTask(5, locateActivity, coor, address));
            } else {
                locateActivity.geocodeAddress(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as initLocateButton, but any exception is logged instead of being propagated.
     */
    static void initLocateButtonSafe(LocateActivity locateActivity) {
        try {
            locateActivity.initLocateButtonAndGeocode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
