/*
 * Long-running service that owns the IM stub and keeps the device location current. onCreate
 * creates the app directories, builds ServiceStub and PlugInStub, asks for a location fix and
 * registers one receiver twice: with the system for connectivity changes and locally for chosen
 * places. onBind hands out one of three binders by intent action. Each fix is saved, pushed to the
 * stub through onLocationUpdate and schedules the next request through LocationHandler. When
 * connectivity returns, the stub's event loop restarts or a login with stored credentials is
 * tried, and onDestroy unregisters, stops the event manager and clears static session state.
 */
package com.velbetro.sayhi;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.base.service.ServiceHelper;
import com.melrabex.chatroulette.plugin.PlugInStub;
import com.melrabex.chatroulette.plugin.PlugInStubPlus;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import common.china.LocationHelper;
import common.utils.AppUtils;
import common.utils.LocationUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Set;

public class RouletteService extends Service {
    /**
     * Created in onCreate and released in onDestroy.
     */
    private LocationHelper lh;
    /**
     * The binder returned for the main action; onCreate builds it once, and the receiver and the
     * location code share it.
     */
    ServiceStub stub;
    private PlugInStub plugStub;
    private PlugInStubPlus plugStubPlus;
    /**
     * When false, retrieveMyLocation makes no request and only reschedules; handleCommand switches
     * it back on.
     */
    private boolean locationEnabled = true;
    static boolean running = false;
    /**
     * Shared static last-known location; onCreate asks for a fix when it is null or unset, and
     * onDestroy resets it to null.
     */
    public static MyLocation currentLocation;
    /**
     * Set while the user hides the location; ServiceStub sends a blank position then.
     */
    static boolean locationHidden = false;
    /**
     * Each message -1 makes this handler run retrieveMyLocation(false).
     */
    final Handler handler = new LocationHandler(this);
    /**
     * onCreate adds the connectivity action to this filter before registering the receiver.
     */
    private final IntentFilter filter = new IntentFilter();


    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        // synchronized on the receiver object, so broadcasts from both registrations are handled
        // one at a time.
        @Override
        public synchronized void onReceive (Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Log.i("RouletteService", "!!!!!!!!!!!!!!!!receive connection intent!!!!!!!!!!!!!!!!!!!!!!!!!!!:" + intent.describeContents());
                    Set<String> set = intent.getExtras().keySet();
                    for (final String key : set) {
                        Log.i("RouletteService", "Key:" + key + " value:" + intent.getExtras().get(key));
                    }

                    // An extra set to true means the network was lost, and then nothing is done.
                    boolean bNoConnection = intent.getBooleanExtra("noConnectivity", false);
                    if (!bNoConnection) {
                        // When logged in, fetchingEvents is reset and fetchEventsLoop(1000) is
                        // started on the executor instead of the main thread; otherwise the stored
                        // credentials are tried.
                        if (ServiceStub.isLoggedIn()) {
                            Log.i("RouletteService", "connected!!! will fetch incoming event loop!!");
                            ServiceStub.executor.execute(new Runnable() {
                                @Override
                                public void run () {
                                    stub.fetchingEvents = false;
                                    stub.fetchEventsLoop(1000);
                                }
                            });
                        } else {
                            connectWithStoredCredentials(RouletteService.this, stub);
                        }
                    }
                } else if (action.equals("serv.choo.loc")) {
                    Log.i("RouletteService", "zgot choose location intent!");
                    // Missing coordinates default to 0, messageType to 0 and mediaType to 1;
                    // message is the text passed to the pending send.
                    final double lat = intent.getDoubleExtra("chrl.dt", 0d);
                    final double lon = intent.getDoubleExtra("chrl.dt2", 0d);
                    intent.getStringExtra("chrl.dt3");
                    final int messageType = intent.getIntExtra("chrl.dt4", 0);
                    final String message = intent.getStringExtra("chrl.dt5");
                    final int mediaType = intent.getIntExtra("chrl.dt6", 1);
                    ServiceStub.executor.execute(new Runnable() {

                        @Override
                        public void run () {
                            try {
                                // When "chrl.dt7" is present, its country code is used without
                                // geocoding, with "UN" when it is empty. This branch then falls
                                // out of the try to the send at the end.
                                if (intent.hasExtra("chrl.dt7")) {
                                    final String country = intent.getStringExtra("chrl.dt7");
                                    final MyLocation loc;
                                    if (country != null && country.length() > 0) {
                                        loc = new MyLocation(lat, lon, country, "", "");
                                    } else {
                                        loc = new MyLocation(lat, lon, "UN", "", "");
                                    }
                                    // An unset location is still pushed to the stub, but it is not
                                    // saved.
                                    if (!loc.isUnset()) {
                                        AppPrefs.saveLocation(RouletteService.this, loc);
                                    }
                                    stub.onLocationUpdate(loc);
                                } else {
                                    final Location loc = new Location("network");
                                    loc.setLatitude(lat);
                                    loc.setLongitude(lon);
                                    Log.i("RouletteService", "will get address new!!");

                                    // Geocoding path. If no address is found, the device locale's
                                    // country is used, or "UN" when that is empty. The pending
                                    // message is sent after the location update, unless the update sent it.
                                    Address addr = LocationUtils.toAddress(loc);
                                    if (addr != null) {
                                        Log.i("RouletteService", "address's details: country:" + addr.getCountryCode() + " admin:" + addr.getAdminArea() + " loc:" + addr.getLocality());
                                        final MyLocation myLoc = new MyLocation(lat, lon, addr.getCountryCode(), addr.getAdminArea(), addr.getLocality());
                                        if (!myLoc.isUnset()) {
                                            AppPrefs.saveLocation(RouletteService.this, myLoc);
                                        }
                                        // waiting is read before onLocationUpdate, so a send made
                                        // by a waiting location callback can be detected. Example:
                                        // one callback waiting and none after the update skips the
                                        // send, and with no callback waiting the send goes ahead.
                                        final boolean waiting = !stub.locationCallbacks.isEmpty();
                                        stub.onLocationUpdate(myLoc);
                                        // a sign-up that waited for the place went out from its location
                                        // callback just now: sent again, its PIN is spent (193)
                                        if (!waiting || !stub.locationCallbacks.isEmpty()) {
                                            stub.sendMessage(stub.pendingUserId, stub.pendingMessage, message, stub.pendingGroupId, messageType, mediaType, stub.pendingTime);
                                        }
                                    } else {
                                        // The fallback country comes from the device locale, and a
                                        // locale with an empty country gives "UN".
                                        final String country = getResources().getConfiguration().locale.getCountry();
                                        final MyLocation nullLoc;
                                        if (country != null && country.length() > 0) {
                                            nullLoc = new MyLocation(lat, lon, country, "", "");
                                        } else {
                                            nullLoc = new MyLocation(lat, lon, "UN", "", "");
                                        }
                                        if (!nullLoc.isUnset()) {
                                            Log.i("RouletteService", "will do it");
                                            AppPrefs.saveLocation(RouletteService.this, nullLoc);
                                        }
                                        final boolean waiting = !stub.locationCallbacks.isEmpty();
                                        stub.onLocationUpdate(nullLoc);
                                        if (!waiting || !stub.locationCallbacks.isEmpty()) {
                                            stub.sendMessage(stub.pendingUserId, stub.pendingMessage, message, stub.pendingGroupId, messageType, mediaType, stub.pendingTime);
                                        }
                                    }
                                    // This return skips the final send below, so only the
                                    // "chrl.dt7" branch reaches it.
                                    return;
                                }
                            } catch (Exception e) {
                                // On any failure (no address found throws here) the locale-country fallback
                                // is still applied and the pending send is still tried, unless the location
                                // callback just sent it. A failed send is ignored.
                                final String country = getResources().getConfiguration().locale.getCountry();
                                final MyLocation nullLoc;
                                if (country != null && country.length() > 0) {
                                    nullLoc = new MyLocation(lat, lon, country, "", "");
                                } else {
                                    nullLoc = new MyLocation(lat, lon, "UN", "", "");
                                }
                                if (!nullLoc.isUnset()) {
                                    AppPrefs.saveLocation(RouletteService.this, nullLoc);
                                }
                                final boolean waiting = !stub.locationCallbacks.isEmpty();
                                stub.onLocationUpdate(nullLoc);
                                try {
                                    if (!waiting || !stub.locationCallbacks.isEmpty()) {
                                        stub.sendMessage(stub.pendingUserId, stub.pendingMessage, message, stub.pendingGroupId, messageType, mediaType, stub.pendingTime);
                                    }
                                } catch (Exception e1) {
                                }
                                // Returning here keeps the final send from running a second time.
                                return;
                            }

                            try {
                                // Only the "chrl.dt7" branch gets here, and it sends whether or
                                // not a location callback was waiting.
                                stub.sendMessage(stub.pendingUserId, stub.pendingMessage, message, stub.pendingGroupId, messageType, mediaType, stub.pendingTime);
                            } catch (Exception e2) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("RouletteService", "Got remoteException!!!", e);
            }

        }
    };

    /**
     * Makes mainDir a directory: it is created when absent, and a plain file of that name is
     * deleted and replaced. mkdir makes only the last path level, and a false result from mkdir or
     * delete is ignored; only exceptions are logged.
     */
    public static void ensureDirectory (String mainDir) {
        try {
            final File base = new File(mainDir);
            if (!base.exists()) {
                base.mkdir();
            } else if (!base.isDirectory()) {
                if (base.exists()) {
                    base.delete();
                }
                base.mkdir();
            }
        } catch (Exception e) {
            Log.e("RouletteService", "ERROR in _createDirIfNecessary!!!!!!");
        }
    }

    @Override
    public void onCreate () {
        try {


            Log.i("RouletteService", "into onCreate!");
            ensureDirectory(AppConfig.baseDir);
            ensureDirectory(AppConfig.cacheDir);
            ensureDirectory(AppConfig.picDir);
            ensureDirectory(AppConfig.recDir);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Service.onCreate runs on the main thread, so the main thread gets this priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            ChatNotifier.loadPreferences(this);
            // The null checks keep one ServiceStub and one PlugInStub for the life of this object.
            if (stub == null) {
                stub = new ServiceStub(this);
            }
            if (plugStub == null) {
                plugStub = new PlugInStub(this);

            }
            lh = new LocationHelper(this);
            // With no usable stored location, a fix is requested at once with the frequent
            // one-minute follow-up.
            if (currentLocation == null || currentLocation.isUnset()) {
                retrieveMyLocation(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
            // The chosen place comes only from the app's own locate screens.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("serv.choo.loc"));
        } catch (Exception e) {
            Log.e("RouletteService", "ERROR in onCreate!!!", e);
        }
    }

    /**
     * Returns at once if already logged in. Login type 1 passes the stored email and password to
     * signUp, types 6 and 7 pass the stored name and id to updateProfile, and any other type
     * passes the password and HiNo to reportAbuse. No call is made unless the needed fields are
     * non-empty (for 6 and 7 the id need only be non-null), and a RemoteException from these calls
     * reaches the caller.
     */
    public static void connectWithStoredCredentials (Context con, IIMService imServ) throws RemoteException {
        if (ServiceStub.isLoggedIn()) {
            return;
        }
        con.getApplicationContext();

        final int loginType = AppPrefs.getLoginType(con);

            // the stored login type decides which saved credentials are used
            if (loginType == 1) {
                final String email = AppPrefs.getEmail(con);
                final String password = AppPrefs.getPassword(con);
                if (email != null && email.length() > 0 && password != null && password.length() > 0) {
                    imServ.signUp(true, password, email, true, null, "");
                }

            } else if (loginType == 6 || loginType == 7) {
                final String name = AppPrefs.getFbName(con);
                final String profileId = AppPrefs.getFbId(con);
                if (name != null && name.length() > 0 && profileId != null) {
                    imServ.updateProfile(loginType, name, profileId, true, null, "", null, null, 0, null, null, null, null, null, null, 0l);
                }

            } else {
                final String password = AppPrefs.getPassword(con);
                final String loginId = AppPrefs.getHiNo(con);
                if (password != null && loginId != null && password.length() > 0 && loginId.length() > 0) {
                    imServ.reportAbuse(password, loginId, true, null, "");
                }
            }

    }

    /**
     * Only the "com.renlevik.roulette" action is handled. It turns location back on, pushing
     * currentLocation to the stub if location was off. If the "chrl.dt6" extra is present, it
     * removes the extra and, when the network is available, logs in with stored credentials.
     * Exceptions are swallowed.
     */
    private void handleCommand (Intent intent) {
        Log.i("RouletteService", "into handleCommand!!!");
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.renlevik.roulette")) {
                    try {
                        if (!locationEnabled) {
                            locationEnabled = true;
                            stub.onLocationUpdate(currentLocation);
                        }

                        if (intent.hasExtra("chrl.dt6")) {
                            intent.removeExtra("chrl.dt6");
                            if (AppUtils.isNetworkAvailable(this)) {
                                connectWithStoredCredentials(this, stub);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                Log.i("RouletteService", "action is null!");
            }
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        Log.i("RouletteService", "RouletteService's onDestroy() called!!!!!!!!!!!!!!!!");
        try {
            // The receiver was registered both with the system and with LocalBroadcastManager, so
            // it is removed from both.
            unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        final NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification whose id is the app_name string resource id.
        mNM.cancel(R.string.app_name);
        try {
            // Recent groups are saved before the static session fields are cleared.
            AppPrefs.saveRecentGroups(this, ServiceStub.groupList);
            running = false;
            ServiceHelper.instance = null;
            ServiceStub.myProfile = null;
            try {
                stub.eventManager.stop();
                Log.i("RouletteService", "socket closed!!");
            } catch (Exception e) {
            }

            // Drops any scheduled location refresh, so LocationHandler does not call
            // retrieveMyLocation after destruction.
            handler.removeMessages(-1);
            lh.release();

            // With currentLocation cleared, the next onCreate asks for a fix again.
            currentLocation = null;
            app.request.BaseRequest.sessionId = null;

        } catch (Exception e1) {
        }
    }

    @Override
    public void onStart (Intent intent, int startId) {
        handleCommand(intent);
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        handleCommand(intent);
        // START_STICKY makes the system recreate the service after it is killed, calling
        // onStartCommand with a null intent, which handleCommand ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind (Intent t) {
        Log.i("RouletteService", "here onBind!!!");
        // Picks the binder by action: the main action gets stub, and ".plug" gets the PlugInStub
        // from onCreate. ".plug.plus" creates a PlugInStubPlus on the first bind and reuses it,
        // and any other action gets null, which refuses the binding.
        final String action = t.getAction();
        if (action.equals("com.renlevik.roulette")) {
            return stub;
        } else if (action.equals("com.renlevik.roulette.plug")) {
            return plugStub;

        } else if (action.equals("com.renlevik.roulette.plug.plus")) {
            if (plugStubPlus == null) {
                plugStubPlus = new PlugInStubPlus(this);
            }
            return plugStubPlus;

        }
        return null;
    }


    /**
     * Puts toBuddy into ServiceStub.buddyCache only when ServiceStub.getBuddy finds nothing for
     * its id, so an existing entry is kept; errors are logged.
     */
    public void addToStrangerCache (Buddy toBuddy) {
        try {
            final Buddy friend = ServiceStub.getBuddy(this, toBuddy.getId());

            if (friend == null) {
                ServiceStub.buddyCache.put(toBuddy.getId(), toBuddy);
            }
        } catch (Exception e) {
            Log.e("RouletteService", "ERROR in addToStrangerCacheIfNecessary", e);
        }

    }


    /**
     * Returns stub.handleErrorCode's answer, or false if that call throws.
     */
    public boolean checkResult (int errCode, boolean logout) {
        try {
            return stub.handleErrorCode(errCode, logout);
        } catch (Exception e) {
            Log.e("RouletteService", "ERROR in checkResult", e);
        }
        return false;
    }



    /**
     * frequent sets the delay before the next refresh after a fix: 60000 ms (one minute) when
     * true, 1200000 ms (twenty minutes) when false. With location disabled, no request is made and
     * a twenty-minute retry is scheduled. Each path first removes pending -1 messages, so a new
     * schedule replaces the old one.
     */
    public void retrieveMyLocation (final boolean frequent) {
        Log.i("RouletteService", "into retrieveMyLocation!!!!!!!!!");
        if (locationEnabled) {
            lh.requestLocation(new LocationHelper.LocationCallback() {

                @Override
                public void onLocation (double lat, double lon, String addr, String admin, String locality) {
                    Log.i("RouletteService", "got location!!!!!!!!!!!!!! lat:" + lat + " lon:" + lon + " addr:" + addr + " admin:" + admin + " locality:" + locality);
                    final MyLocation loc = new MyLocation(lat, lon, addr, admin, locality);
                    if (!loc.isUnset()) {
                        AppPrefs.saveLocation(RouletteService.this, loc);
                    }
                    stub.onLocationUpdate(loc);
                    handler.removeMessages(-1);
                    // LocationHandler always passes false, so after onCreate's frequent request
                    // the first refresh comes in one minute and every later one in twenty.
                    handler.sendEmptyMessageDelayed(-1, frequent ? 60000 : 1200000);
                }

            });

        } else {
            Log.i("RouletteService", "not update my loc because not allowed!!");
            handler.removeMessages(-1);
            handler.sendEmptyMessageDelayed(-1, 1200000);
        }
    }

    /**
     * retrieveMyLocation and handleCommand read this flag, and a change takes effect at the next
     * scheduled refresh.
     */
    public void setLocationEnabled (boolean enabled) {
        locationEnabled = enabled;
    }

    /**
     * Being static, this handler holds no hidden reference to the service, only the weak one, so
     * delayed messages do not keep a destroyed service reachable.
     */
    private static class LocationHandler extends Handler {
        private final WeakReference<RouletteService> serviceRef;

        public LocationHandler(RouletteService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            RouletteService service = serviceRef.get();
            // If the service is gone, the message is dropped and the refresh chain stops.
            if (service != null) {
                service.retrieveMyLocation(false);
            }
        }
    }
}
