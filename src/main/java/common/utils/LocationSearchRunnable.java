/*
 * Runs a NearbyBuddyRequest for the given location on a worker thread and posts a
 * LocationResultMerger to the Handler on success. A failing result code or an exception ends in an
 * empty result sent from the worker thread.
 */
package common.utils;

import android.app.Activity;
import android.os.Handler;

import app.request.NearbyBuddyRequest;
import app.ui.widget.BuddyListListener;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ServiceStub;

import java.util.ArrayList;

class LocationSearchRunnable implements Runnable {

    final BuddyFinder finder;
    final boolean refresh;
    final MyLocation location;
    final Handler handler;
    final Activity activity;
    final BuddyListListener listener;

    LocationSearchRunnable(BuddyFinder f, boolean refresh, MyLocation location, Handler handler, Activity activity, BuddyListListener listener) {
        this.finder = f;
        this.refresh = refresh;
        this.location = location;
        this.handler = handler;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // ServiceStub.interestIn is read when the task runs, not when findMoreWithLocation
            // queued it.
            final NearbyBuddyRequest request = new NearbyBuddyRequest(refresh, ServiceStub.interestIn, location);
            if (finder.handleErrorCode(request.execute())) {
                finder.lastRequestTime = System.currentTimeMillis();
                final ArrayList<Buddy> tmp = request.getItems();
                handler.post(new LocationResultMerger(this, tmp));
            } else {
                finder.sendResult(activity, refresh, null, listener);
            }
        } catch (Exception e) {
            finder.sendResult(activity, refresh, null, listener);
        }
    }
}
