package ng;

import live.brainbattle.MatchFlipActivityApp;
import vg.PeerStatus;

/** On the UI thread, a call's news for the battle screen; 3: the partner's state changed. */
public final class PeerUpdateTask implements Runnable {

    private final int kind;
    private final MatchFlipActivityApp activity;
    private final PeerStatus status;

    public PeerUpdateTask(int kind, MatchFlipActivityApp activity, PeerStatus status) {
        this.kind = kind;
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void run() {
        if (kind == 3) {
            MatchFlipActivityApp.updatePeerStatus(activity, status);
        }
    }
}
