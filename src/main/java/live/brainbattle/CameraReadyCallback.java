package live.brainbattle;

/** The edge swipe of the battle screen (kind 1): the battle is left and the screen closes. */
final class CameraReadyCallback implements Runnable {

    private final MatchFlipActivityApp activity;
    private final int kind;

    CameraReadyCallback(MatchFlipActivityApp activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            activity.onCallHangUp();
            activity.finish();
        }
    }
}
