package d5;

import com.velbetro.sayhi.PrefsUtil;

/**
 * Hands on the read mark of a direct reply: the buddy's messages up to the time were read. The
 * server learns it from the next event fetch, so only the pending mark is settled here.
 */
public final class ReplyTask implements Runnable {

    private final String userId;
    private final String buddyId;
    private final long readUpTo;

    public ReplyTask(String userId, String buddyId, long readUpTo) {
        this.userId = userId;
        this.buddyId = buddyId;
        this.readUpTo = readUpTo;
    }

    @Override
    public void run() {
        final Long pending = PrefsUtil.pendingReadTimestamps.get(buddyId);
        if (pending != null && pending <= readUpTo) {
            PrefsUtil.pendingReadTimestamps.remove(buddyId);
        }
    }
}
