package core;

/** Whether a call started from the host is going on; reset once its screens close. */
public final class CallState {

    public static volatile boolean active;

    private CallState() {
    }

    public static void reset() {
        active = false;
    }
}
