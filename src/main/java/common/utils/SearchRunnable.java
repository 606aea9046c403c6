/*
 * Runs a NearbyRequest for one page, given by start and count, on a worker thread. On success it
 * posts a ResultMerger to the Handler; on a non-zero result code it sends an empty non-refresh
 * result from the worker thread.
 */
package common.utils;

import android.content.Context;
import android.os.Handler;

import app.request.NearbyRequest;
import app.ui.widget.BuddyListListener;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.ArrayList;

class SearchRunnable implements Runnable {

    final BuddyFinder finder;

    final Context context;
    /**
     * Holds the gender value that findMore received.
     */
    final int type;
    final int start;
    final int count;
    final Handler handler;
    final BuddyListListener listener;

    SearchRunnable(BuddyFinder f, Context context, int type, int start, int count, Handler handler, BuddyListListener listener) {
        this.finder = f;
        this.context = context;
        this.type = type;
        this.start = start;
        this.count = count;
        this.handler = handler;
        this.listener = listener;

    }

    @Override
    public void run() {
        NearbyRequest request = new NearbyRequest(context, type, start, count);
        if (finder.handleErrorCode(request.execute())) {
            // The success stamp restarts BuddyFinder's 200 ms throttle window.
            finder.lastRequestTime = System.currentTimeMillis();
            ArrayList<Buddy> tmp = request.getItems();
            handler.post(new ResultMerger(this, tmp));
        } else {
            finder.sendResult(context, false, null, listener);
        }
    }
}
