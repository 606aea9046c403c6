package live.brainbattle;

import vg.PeerStatus;

/** On the UI thread, the battle screen's side of its call: 1 the call failed (the partner is gone), 2 the hearts changed. */
final class SessionUiTask implements Runnable {

    private final MatchFlipActivityApp activity;
    private final int kind;

    SessionUiTask(MatchFlipActivityApp activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isDestroyed()) {
            return;
        }
        if (kind == 1) {
            MatchFlipActivityApp.updatePeerStatus(activity, new PeerStatus(PeerStatus.LEFT));
        } else if (kind == 2) {
            activity.renderer().showHearts();
        }
    }
}
