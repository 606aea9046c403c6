/*
 * Coordinates buddy searches and keeps the merged result list together with its time window. Each
 * public search method checks network, session, location and a 200 ms throttle on the calling
 * thread, then hands a request runnable to ServiceStub.executor. Those runnables post a result
 * merger to the caller's Handler, which fills buddies, updates maxTime and minTime, and calls
 * sendResult. Request errors go through handleErrorCode, and needsRefresh with resetFetchTimer
 * decides when a fresh load is due.
 */
package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import app.request.BaseRequest;
import app.request.NearbyBuddyRequest;
import app.request.NearbyRequest;
import app.ui.widget.BuddyListListener;
import app.util.Logger;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.chatview.FindFragment;

import java.util.ArrayList;
import java.util.List;

public class BuddyFinder {

    /**
     * These are the bounds of the last-seen times of merged batches. A value of 0 means no bound
     * yet; the mergers widen them and reset zeroes them.
     */
    long maxTime = 0L;
    long minTime = 0L;

    /**
     * This is set when a request is dispatched and again when one succeeds; the throttle in the
     * search methods compares against it.
     */
    long lastRequestTime = 0L;
    /**
     * Accumulated results, changed by the merger runnables on their Handler's thread and returned
     * as-is by getBuddies.
     */
    final ArrayList<Buddy> buddies = new ArrayList<Buddy>();

    private static BuddyFinder instance;
    /**
     * The context given at construction; broadcastError and the logout clearing use it.
     */
    private final Context context;

    private long lastResetTime = 0L;

    public BuddyFinder(Context c) {
        this.context = c;
    }

    /**
     * Lazily creates one shared instance; later calls ignore their context argument and return
     * that first instance.
     */
    public static BuddyFinder getInstance(Context c) {
        if (BuddyFinder.instance == null) {
            BuddyFinder.instance = new BuddyFinder(c);
        }
        return BuddyFinder.instance;
    }

    /**
     * Returns true only for code 0; every other code returns false after its side effect, and an
     * exception in that side effect is logged without changing the result. Codes 44, 101 and 129
     * re-register the IMWrap callback with null and broadcast nothing. Codes 119 and 126 clear
     * stored login data before broadcasting.
     */
    public boolean handleErrorCode(int result) {
        try {
            switch (result) {

                case 0:
                    return true;

                case 44:
                    IMWrap.getInstance().registerCallback(null);
                    break;

                case 101:
                    IMWrap.getInstance().registerCallback(null);
                    break;
                case 103:
                    // not connected
                    broadcastError(result, "ERROR not connected");
                    break;
                case 102:
                    // no user
                    Log.e("FindMoreWrap", "ERROR no user for hino!");
                    broadcastError(result, "ERROR no user for hino");
                    break;
                case 119:
                    Log.e("FindMoreWrap", "login verification failed!");
                    // clear data
                    AppPrefs.clearOnLogout(context);
                    broadcastError(result, "Verification failed");
                    break;
                case 120:
                    // not enough points
                    broadcastError(result, "ERROR not enough points");
                    break;
                case 121:
                    broadcastError(result, "ERROR in" );
                    break;
                case 122:
                    // MAX LIMIT REACHED
                    broadcastError(result, "ERROR max limit reached");
                    break;

                case 126:
                    Log.e("FindMoreWrap", "login differ hino by device will clear data!");
                    // clear data
                    AppPrefs.clearOnLogout(context);
                    ServiceStub.hiNo = "";
                    broadcastError(result, "Please relaunch app");
                    break;

                case 129:
                    // WRONG_FETCH_URL
                    Log.e("FindMoreWrap", "WRONG_FETCH_URL so reconnect...");
                    IMWrap.getInstance().registerCallback(null);
                    break;
                case 193:
                    broadcastError(result, context.getString(R.string.error_wrong_captcha));
                    break;

                default:
                    broadcastError(result, "ERROR result code : " + result);
            }
        } catch (Exception e) {
            Logger.logException("FindMoreWrap", e);
        }
        return false;
    }

    /**
     * With no listener, the outcome is broadcast, and a null result becomes an empty list so
     * receivers always find one. With a listener, onBuddyList gets code 0 and the results as
     * passed, null included, and the refresh flag is dropped.
     */
    public void sendResult(Context activity, boolean refresh, ArrayList<Buddy> results, BuddyListListener listener) {
        if (listener == null) {
            Intent intent = new Intent("ac.m.s");
            intent.putExtra("chrl.dt", refresh);
            if (results == null) {
                intent.putParcelableArrayListExtra("chrl.dt2", new ArrayList<Buddy>());
            } else {
                intent.putParcelableArrayListExtra("chrl.dt2", results);
            }
            activity.sendBroadcast(intent);
        } else {
            listener.onBuddyList(0, results);
        }
    }

    /**
     * lastRequestTime and lastResetTime are left alone, so the throttle and the needsRefresh
     * timing carry on across a reset.
     */
    public void reset() {
        buddies.clear();
        maxTime = 0L;
        minTime = 0L;
        NearbyBuddyRequest.clear();
        NearbyRequest.clear();
    }

    /**
     * Each early return sends an empty result with refresh false. gender is passed on to
     * SearchRunnable as its type, and offset as its start.
     */
    public void findMore(Context context, int gender, int offset, int count, final BuddyListListener listener, final Handler handler) {


        if (!AppUtils.isNetworkAvailable(context)) {
            sendResult(context, false, null, listener);
            return;
        }
        if (BaseRequest.sessionId == null) {
            sendResult(context, false, null, listener);
            return;
        }

        final MyLocation location = RouletteService.currentLocation;
        if (location == null) {
            sendResult(context, false, null, listener);
            return;
        }
        if (location.isUnset()) {
            sendResult(context, false, null, listener);
            return;
        }


        // requests closer than 200 ms to the previous one are dropped
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastRequestTime < 200) {
            // The stamp moves even when the call is dropped, so calls that keep arriving under 200
            // ms apart keep being dropped until a gap of 200 ms or more.
            lastRequestTime = currentTime;
            sendResult(context, false, null, listener);
            return;
        }
        lastRequestTime = currentTime;
        ServiceStub.executor.execute(new SearchRunnable(this, context, gender, offset, count, handler, listener));

    }

    /**
     * Without a usable location it falls back to a FindMoreTask paging from minTime, or from 0 on
     * refresh; with one it runs a LocationSearchRunnable. Both branches apply the same network,
     * session and throttle checks and report failures with the caller's refresh flag.
     */
    public void findMoreWithLocation(Activity activity, boolean refresh, final BuddyListListener listener, final Handler handler) {
        final MyLocation location = RouletteService.currentLocation;
        if (location == null || location.isUnset()) {
            // no usable location: search by time only
            long t2 = refresh ? 0 : minTime;
            if (!AppUtils.isNetworkAvailable(activity)) {
                sendResult(activity, refresh, null, listener);
            } else if (BaseRequest.sessionId == null) {
                sendResult(activity, refresh, null, listener);
            } else {
                final long currentTime = System.currentTimeMillis();
                if (currentTime - lastRequestTime < 200) {
                    lastRequestTime = currentTime;
                    sendResult(activity, refresh, null, listener);
                } else {
                    lastRequestTime = currentTime;
                    if (refresh) {
                        // The refresh time is recorded only when a refresh request is actually
                        // dispatched, not when it is rejected.
                        FindFragment.lastRefreshTime = currentTime;
                    }
                    ServiceStub.executor.execute(new FindMoreTask(this, refresh, t2, handler, activity, listener));
                }
            }
            return;
        }
        if (!AppUtils.isNetworkAvailable(activity)) {
            sendResult(activity, refresh, null, listener);
            return;
        }
        if (BaseRequest.sessionId == null) {
            sendResult(activity, refresh, null, listener);
            return;
        }
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastRequestTime < 200) {
            lastRequestTime = currentTime;
            sendResult(activity, refresh, null, listener);
            return;
        }
        lastRequestTime = currentTime;
        if (refresh) {
            FindFragment.lastRefreshTime = currentTime;
        }
        ServiceStub.executor.execute(new LocationSearchRunnable(this, refresh, location, handler, activity, listener));

    }

    public ArrayList<Buddy> getBuddies() {
        return buddies;
    }

    /**
     * Codes 44 and 888 are never broadcast; other codes go out with the code and message as
     * extras, sent on the constructor's context.
     */
    public void broadcastError(final int code, final String msg) {
        if(code == 44 || code == 888) {
            return;
        }
        final Intent intent = new Intent("chrl.aem");
        intent.putExtra("chrl.dt", code);
        intent.putExtra("chrl.dt2", msg);
        context.sendBroadcast(intent);

    }

    /**
     * search for advance condition
     *
     * @param activity  ctx
     * @param refresh   refresh?
     * @param find      send the location info too?
     * @param minAge    age low
     * @param maxAge    age high
     * @param gender    gender
     * @param points    points
     * @param interests interests
     * @param handler   handler to post the results on
     */

    public void searchAdvance(final Activity activity,
                              final boolean refresh,
                              final boolean find,
                              final int minAge,
                              final int maxAge,
                              final int gender,
                              final long points,
                              final List<String> interests,
                              final List<String> exclusions,
                              final BuddyListListener listener,
                              final Handler handler) {

        // t2 is the paging start: 0 for a refresh, otherwise the current minTime. It is read here
        // on the calling thread, before the checks below.
        long t2 = refresh ? 0 : minTime;
        if (!AppUtils.isNetworkAvailable(activity)) {
            sendResult(activity, refresh, null, listener);
            return;
        }
        if (BaseRequest.sessionId == null) {
            sendResult(activity, refresh, null, listener);
            return;
        }

        final MyLocation location = RouletteService.currentLocation;
        if (location == null) {
            sendResult(activity, refresh, null, listener);
            return;
        }
        if (location.isUnset()) {
            sendResult(activity, refresh, null, listener);
            return;
        }

        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastRequestTime < 200) {
            lastRequestTime = currentTime;
            sendResult(activity, refresh, null, listener);
            return;
        }
        lastRequestTime = currentTime;
        // The find flag becomes withInfo, which decides whether location.info goes with the
        // request.
        ServiceStub.executor.execute(new AdvanceSearchRunnable(this, refresh, t2, location,  find, minAge, maxAge, gender, points, interests, exclusions,  handler, activity, listener));

    }

    public void resetFetchTimer() {
        lastResetTime = System.currentTimeMillis();
    }

    /**
     * lastResetTime starts at 0, so the first call returns true and starts the hour. After that it
     * returns true once more than 3,600,000 ms have passed since the last reset or last true
     * result, and otherwise only when the list is empty.
     */
    public boolean needsRefresh() {
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastResetTime > 3600_000) {
            lastResetTime = currentTime;
            return true;
        }
        return buddies.size() == 0;
    }

}
