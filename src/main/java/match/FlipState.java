package match;

import android.os.SystemClock;

/**
 * The timing of one match on the flip screen: state 0 while looking for a partner, 1 once the call runs. The
 * remaining time is how long the call has run past the least time before the user may flip or quit at a
 * single press: negative while that time is not yet up.
 */
public final class FlipState {

    /** How long a call runs before a flip is offered. */
    public static final long MIN_CALL_MS = 5000L;

    private int state;
    private long startedAt;
    private int statusUpdates;

    /** A new session: looking, no call time. */
    public void clear() {
        state = 0;
        startedAt = 0;
        statusUpdates = 0;
    }

    /** The call ended: looking again. */
    public void reset() {
        state = 0;
        startedAt = 0;
    }

    /** The call is up now. */
    public void start() {
        state = 1;
        startedAt = SystemClock.elapsedRealtime();
    }

    public int getState() {
        return state;
    }

    /** A partner's status came in (counted while looking and in a call). */
    public void onStatusUpdate() {
        statusUpdates++;
    }

    public long getRemainingMs() {
        return SystemClock.elapsedRealtime() - startedAt - MIN_CALL_MS;
    }
}
