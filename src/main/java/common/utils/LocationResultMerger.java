/*
 * Merges the buddies from a nearby-location search into the finder's list on the Handler's thread,
 * caching each one in ServiceStub.buddyCache. It then passes the batch to sendResult with the
 * search's refresh flag. It neither sorts the batch nor touches maxTime or minTime, so results
 * keep the order they arrived in.
 */
package common.utils;

import android.util.Log;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ServiceStub;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

class LocationResultMerger implements Runnable {

    final LocationSearchRunnable runnable;
    final ArrayList<Buddy> buddies;

    LocationResultMerger(LocationSearchRunnable runnable, ArrayList<Buddy> buddies) {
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

                    // A buddy already in the list is not added again; only its last-seen time is
                    // refreshed from the new copy.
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
        } catch (ConcurrentModificationException e) {
            Log.e("FindMoreWrap", "got concurrent exception in findMoreTime!!!(Should be fixed in future");
        }
        runnable.finder.sendResult(runnable.activity, runnable.refresh, buddies, runnable.listener);
    }
}
