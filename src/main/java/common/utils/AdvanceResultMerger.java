/*
 * Applies the response of an advanced search to the shared BuddyFinder state after
 * AdvanceSearchRunnable posts it to its Handler. Each returned buddy is cached in
 * ServiceStub.buddyCache and merged into the finder's list. The batch is then sorted and the
 * finder's time window is widened. Next the user's point balance is synced, and last the batch
 * goes out through sendResult on the Handler's thread.
 */
package common.utils;

import android.content.Intent;
import android.util.Log;

import app.request.AdvertiseSearchRequest;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyProfile;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.ServiceStub;

import app.util.Logger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

class AdvanceResultMerger implements Runnable {

    final AdvanceSearchRunnable runnable;
    final ArrayList<Buddy> buddies;
    final AdvertiseSearchRequest request;

    AdvanceResultMerger(AdvanceSearchRunnable runnable, ArrayList<Buddy> buddies, AdvertiseSearchRequest r) {
        this.runnable = runnable;
        this.buddies = buddies;
        request = r;
    }


    @Override
    public void run() {
        try {
            final AbstractMap buddyCache = ServiceStub.buddyCache;
            for (Buddy buddy : buddies) {
                try {

                    buddyCache.put(buddy.getId(), buddy);

                    // indexOf matches by Buddy.equals, so the list gains no duplicate: a buddy
                    // already present keeps its existing object and only takes the newer last-seen
                    // time.
                    int pos = runnable.finder.buddies.indexOf(buddy);
                    if (pos == -1) {
                        runnable.finder.buddies.add(buddy);
                    } else {
                        Buddy tmpBuddy = runnable.finder.buddies.get(pos);
                        if (tmpBuddy != null) {
                            tmpBuddy.setLastSeen(buddy.getLastSeen());
                        }
                    }
                } catch (Exception e) {
                    // A failure on one buddy is logged, and the loop moves on to the next one.
                    Logger.logError("FindMoreWrap", "ERROR merging buddy", e);
                }
            }


            long max = 0;
            long min = 0;

            int SIZE = buddies.size();
            if (SIZE > 0) {
                // This sorts the response list itself, so sendResult later delivers the batch in
                // this order.
                Collections.sort(buddies, BuddyComparators.scoreOrder);

                // prefer the bounds reported by the server, else take them from the list
                try {
                    max = request.getMaxTimestamp();
                    min = request.getMinTimestamp();
                } catch (Exception e) {
                    Logger.logError("FindMoreWrap", "ERROR in searchAdvance!!", e);
                    max = buddies.get(0).getLastSeen();
                    min = buddies.get(SIZE - 1).getLastSeen();
                }
                // Here maxTime can only grow and minTime can only shrink, with 0 meaning unset.
                // For example, minTime 0 and min 500 gives 500, and a later min of 800 leaves it
                // at 500.
                if (runnable.finder.maxTime < max) {
                    runnable.finder.maxTime = max;
                }
                if (runnable.finder.minTime > min || runnable.finder.minTime == 0) {
                    runnable.finder.minTime = min;
                }
            }
        }catch(ConcurrentModificationException e) {
            Log.e("FindMoreWrap", "got concurrent exception in findMoreTime!!!(Should be fixed in future");
        }
        // A negative points value is skipped. The profile is saved only when its own points differ
        // too, and the duration broadcast is sent only inside this points-changed branch.
        int points = request.getPoints();
        if (ServiceStub.points != points && points > -1) {
            ServiceStub.points = points;
            MyProfile profile = ServiceStub.myProfile;
            if (profile != null && profile.getPoints() != points) {
                ServiceStub.myProfile.setPoints(points);
                AppPrefs.saveMyProfile(runnable.activity, ServiceStub.myProfile);
            }
            int duration = request.getDuration();
            if (duration > 0) {
                Intent intent = new Intent("chrl.pcd");
                intent.putExtra("chrl.dt2", duration);
                runnable.activity.sendBroadcast(intent);
            }

        }

        // This sits outside the try, so a ConcurrentModificationException above still lets the
        // batch reach the caller.
        runnable.finder.sendResult(runnable.activity, runnable.refresh, buddies, runnable.listener);
    }
}
