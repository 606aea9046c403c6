package listener;

/** Told the server's answer to one tracked event (0 recorded). */
public interface TrackListener {
    void onTracked(int code);
}
