package app.request;

/**
 * The difference between the server's clock and this device's clock, in milliseconds; times the
 * server sends are shifted by it into local time (0 until a reply has set it).
 */
public final class TimeSync {

    public static volatile long offset;

    private TimeSync() {
    }
}
