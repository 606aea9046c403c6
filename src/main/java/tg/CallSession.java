package tg;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The call of a brain-battle screen: the connection to the partner, drawn into the page's video views;
 * its listeners are told when it connects and when it ends.
 */
public abstract class CallSession {

    /** Told when the call connects (true) and when it ends (false). */
    public interface CallSessionListener {
        void onCallStateChanged(boolean connected);
    }

    /** Whether the screen is in the foreground. */
    public volatile boolean resumed = true;
    /** The partner left the call. */
    public boolean peerExited;
    protected final List<CallSessionListener> listeners = new ArrayList<>();

    public void addListener(CallSessionListener listener) {
        listeners.add(listener);
    }

    protected void tellListeners(boolean connected) {
        for (CallSessionListener l : new ArrayList<>(listeners)) {
            l.onCallStateChanged(connected);
        }
    }

    /** The page the call is drawn on first. */
    public abstract void attachView(ViewGroup page);

    /** The video views moved to this page. */
    public abstract void bindView(ViewGroup page);

    /** Sends and shows video and sound, or stops them. */
    public abstract void setEnabled(boolean enabled);

    /** Leaves the call (and the search for a partner). */
    public abstract void hangUp();
}
