/*
 * Completes a paged nearby search started by findMore. On the Handler's thread it caches the batch
 * and merges it into the finder's list, then sorts the batch by BuddyComparators.scoreOrder. It
 * widens the finder's time window and sends the batch on with refresh false.
 */
package common.utils;

import android.util.Log;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ServiceStub;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

class ResultMerger implements Runnable {

    final SearchRunnable runnable;
    final ArrayList<Buddy> buddies;

    ResultMerger(SearchRunnable runnable, ArrayList<Buddy> buddies) {
        this.runnable = runnable;
        this.buddies = buddies;
    }


    @Override
    public void run() {
        try {
            final AbstractMap buddyCache = ServiceStub.buddyCache;
            for (Buddy buddy : buddies) {
                try {

                    buddyCache.put(buddy.getId(), buddy);

                    // indexOf relies on Buddy.equals, so a matching buddy keeps its existing list
                    // object and only has its last-seen time updated.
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
                    Log.e("FindMoreWrap", "failed to merge buddy", e);
                }
            }


            long max = 0;
            long min = 0;

            int SIZE = buddies.size();
            if (SIZE > 0) {
                Collections.sort(buddies, BuddyComparators.scoreOrder);

                // The first and last entries after sorting give the bounds. maxTime is raised only
                // by a larger max, and minTime is lowered only by a smaller min; a minTime of 0
                // counts as unset and is always replaced.
                max = buddies.get(0).getLastSeen();
                min = buddies.get(SIZE - 1).getLastSeen();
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
        // The batch is reported as non-refresh because findMore has no refresh mode.
        runnable.finder.sendResult(runnable.context,false, buddies, runnable.listener);
    }
}
