/*
 * Fetches the next batch of buddies with a FindBuddyRequest, then merges it into the owner
 * BuddyFinder's state. The request runs on whatever thread calls run. The merge is posted to the
 * given handler, which adds new buddies to owner.buddies, refreshes lastSeen on known ones and
 * writes each into ServiceStub.buddyCache. It then widens the owner's maxTime/minTime window, and
 * every path ends in owner.sendResult. A failed request gives null items.
 */
package common.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import app.ui.widget.BuddyListListener;
import app.request.BaseRequest;
import app.request.FindBuddyRequest;
import app.request.ListRequest;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ServiceStub;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

class FindMoreTask implements Runnable {
    final BuddyFinder owner;
    final boolean refresh;
    final long time;
    final Handler handler;
    final Activity activity;
    final BuddyListListener listener;

    FindMoreTask(BuddyFinder owner, boolean refresh, long time, Handler handler, Activity activity, BuddyListListener listener) {
        this.owner = owner;
        this.refresh = refresh;
        this.time = time;
        this.handler = handler;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A refresh continues from the owner's newest known time, and a non-refresh starts from
        // the given time. A positive value is reduced by BaseRequest.lastRequestTime, so 5000 with
        // 1000 becomes 4000. Zero or a negative value is sent unchanged.
        long lastTime = refresh ? owner.maxTime : time;
        if (lastTime > 0) {
            lastTime -= BaseRequest.lastRequestTime;
        }

        final ListRequest<Buddy> req = new FindBuddyRequest(refresh, lastTime, ServiceStub.interestIn);

        // handleErrorCode decides the path. On success the owner's own lastRequestTime is stamped,
        // which is a separate field from BaseRequest.lastRequestTime.
        if (owner.handleErrorCode(req.execute())) {
            owner.lastRequestTime = System.currentTimeMillis();
            final ArrayList<Buddy> items = req.getItems();

            // owner.buddies and the buddy cache are only changed inside this posted runnable, on
            // the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final AbstractMap<String, Buddy> map;
                    try {
                        map = ServiceStub.buddyCache;
                    } catch (ConcurrentModificationException e) {
                        Log.e("FindMoreWrap", "got concurrent exception in findMoreTime!!!(Should be fixed in future");
                        owner.sendResult(activity, refresh, items, listener);
                        return;
                    }

                    try {
                        for (Buddy buddy : items) {
                            map.put(buddy.getId(), buddy);
                            // indexOf matches by Buddy.equals. A buddy already in the list keeps
                            // its object, and only its lastSeen is copied from the new one.
                            // Unknown buddies are appended.
                            final int idx = owner.buddies.indexOf(buddy);
                            if (idx == -1) {
                                owner.buddies.add(buddy);
                            } else {
                                final Buddy b = owner.buddies.get(idx);
                                if (b != null) {
                                    b.setLastSeen(buddy.getLastSeen());
                                }
                            }
                        }
                        final int N = items.size();
                        if (N > 0) {
                            // Both lists are sorted with onlineFirstOrder. The first and last
                            // items of the sorted batch then supply the candidate max and min
                            // lastSeen.
                            Collections.sort(owner.buddies, BuddyComparators.onlineFirstOrder);
                            Collections.sort(items, BuddyComparators.onlineFirstOrder);
                            long maxTime = items.get(0).getLastSeen();
                            long minTime = items.get(N - 1).getLastSeen();
                            if (owner.maxTime < maxTime) {
                                owner.maxTime = maxTime;
                            }
                            // A minTime of 0 counts as unset, so the first non-empty batch always
                            // sets it.
                            if (owner.minTime > minTime || owner.minTime == 0) {
                                owner.minTime = minTime;
                            }
                        }
                    } catch (Exception e) {
                    }

                    // The listener gets only this batch, not the merged owner.buddies.
                    owner.sendResult(activity, refresh, items, listener);
                }
            });
        } else {
            owner.sendResult(activity, refresh, null, listener);
        }
    }
}
