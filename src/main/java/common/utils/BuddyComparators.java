/*
 * Two orderings for lists of Buddy objects. onlineFirstOrder puts buddies that
 * isRecentlyRegistered reports true for ahead of all others and sorts that group by
 * getTimeSinceRegister, smaller first; it sorts the rest, like scoreOrder, by getLastSeen with the
 * larger value first.
 */
package common.utils;

import app.request.BaseRequest;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.Comparator;

public class BuddyComparators {

	public static final Comparator<Buddy> onlineFirstOrder = new Comparator<Buddy>() {

		@Override
		public int compare(Buddy lhs, Buddy rhs) {
            // Milliseconds since BaseRequest.lastRequestTime, read once per comparison and passed
            // to both Buddy checks so both sides use the same offset.
            final long dt = System.currentTimeMillis() - BaseRequest.lastRequestTime;
            
            if(lhs.isRecentlyRegistered(dt)) {
                if(rhs.isRecentlyRegistered(dt)) {
                    return Long.compare(lhs.getTimeSinceRegister(dt), rhs.getTimeSinceRegister(dt));
                }
                return -1;
            } else {
                if(rhs.isRecentlyRegistered(dt)) {
                    return 1;
                }
            }
            
            
            
            // Larger lastSeen comes first: 500 against 300 gives -1, so lhs sorts ahead; equal
            // values give 0.
            return lhs.getLastSeen() == rhs.getLastSeen()
                    ? 0 : (lhs.getLastSeen() > rhs.getLastSeen() ? -1 : 1);
		}
		
	};
	public static final Comparator<Buddy> scoreOrder = new Comparator<Buddy>() {

		@Override
		public int compare(Buddy lhs, Buddy rhs) {
			return lhs.getLastSeen() == rhs.getLastSeen() ? 0 
					: (lhs.getLastSeen() > rhs.getLastSeen()? -1 : 1);
		}
	};
}
