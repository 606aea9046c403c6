package live.brainbattle;

import vg.FlipResult;

/** On the UI thread, a call's news for the battle screen; 2: a round's result. */
final class FlipResultTask implements Runnable {

    private final int kind;
    private final MatchFlipActivityApp activity;
    private final FlipResult result;

    FlipResultTask(int kind, MatchFlipActivityApp activity, FlipResult result) {
        this.kind = kind;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        if (kind == 2) {
            MatchFlipActivityApp.handleFlipResult(activity, result);
        }
    }
}
