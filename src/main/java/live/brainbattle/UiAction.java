package live.brainbattle;

/** On the UI thread, for the challenge screen; 4: its one partner can't be reached, so the screen closes. */
final class UiAction implements Runnable {

    private final SoloGameActivityApp activity;
    private final int kind;

    UiAction(SoloGameActivityApp activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 4) {
            activity.finish();
        }
    }
}
