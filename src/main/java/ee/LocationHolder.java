package ee;

import com.melrabex.chatroulette.structs.MyLocation;

/**
 * What the board's screens take from the app at start (MainActivity.loadConfig): the session, the
 * password, the member's numeric id (0 without an account) and where the member is.
 */
public final class LocationHolder {

    public static String sessionKey;
    public static String password;
    public static long accountId;
    /** The member's place; the distances on the board are measured from it. */
    public static MyLocation myLocation;
    /** Seconds of activity that exempt a new post from the points notice; nothing counts them, so 0. */
    public static int ACTIVE_TOTAL_SECONDS;

    private LocationHolder() {
    }
}
