/*
 * Performs an advanced buddy search on ServiceStub.executor. It builds an AdvertiseSearchRequest
 * from the filters captured at construction and runs it. A successful batch goes to an
 * AdvanceResultMerger posted on the given Handler, while a failed one is reported straight from
 * the worker thread as an empty result.
 */
package common.utils;

import android.app.Activity;
import android.os.Handler;

import app.request.AdvertiseSearchRequest;
import app.request.BaseRequest;
import app.ui.widget.BuddyListListener;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ServiceStub;

import java.util.ArrayList;
import java.util.List;

class AdvanceSearchRunnable implements Runnable {

    final BuddyFinder finder;
    final boolean refresh;
    /**
     * startTime is the finder's minTime at the moment searchAdvance was called, or 0 for a
     * refresh.
     */
    final long startTime;
    final MyLocation location;
    final boolean withInfo;
    final int minAge;
    final int maxAge;
    final int gender;
    final long points;
    final List interests;
    final List exclusions;
    final Handler handler;
    final Activity activity;
    final BuddyListListener listener;

    AdvanceSearchRunnable(BuddyFinder f,
                          boolean refresh,
                          long startTime,
                          MyLocation location,
                          boolean withInfo,
                          int minAge,
                          int maxAge,
                          int gender,
                          long points,
                          List interests,
                          List exclusions,
                          Handler handler,
                          Activity activity,
                          BuddyListListener listener) {
        this.finder = f;
        this.refresh = refresh;
        this.startTime = startTime;
        this.location = location;
        this.withInfo = withInfo;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.gender = gender;
        this.points = points;
        this.interests = interests;
        this.exclusions = exclusions;
        this.handler = handler;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A refresh reads finder.maxTime at run time. A positive value is shifted by
        // BaseRequest.lastRequestTime and negated for a refresh: maxTime 5000 with lastRequestTime
        // 1000 sends -4000, while a zero time is sent as 0.
        long t2 = refresh ? finder.maxTime : startTime;
        if (t2 > 0) {
            t2 -= BaseRequest.lastRequestTime;
        }
        final AdvertiseSearchRequest request = new AdvertiseSearchRequest(ServiceStub.hiNo, refresh ? -t2 : t2, location.position,  withInfo ? location.info : null, minAge, maxAge, gender, points, interests, exclusions);
        if (finder.handleErrorCode(request.execute())) {
            // Stamping the finder's lastRequestTime on success also restarts its 200 ms throttle
            // window.
            finder.lastRequestTime = System.currentTimeMillis();
            final ArrayList<Buddy> tmp = request.getItems();
            handler.post(new AdvanceResultMerger(this, tmp, request));
        } else {
            finder.sendResult(activity, refresh, null, listener);
        }
    }
}
