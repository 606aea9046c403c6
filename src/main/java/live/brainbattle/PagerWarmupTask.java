package live.brainbattle;

/** On its own thread, for a new pager adapter (step 2): the pager is refreshed on the UI thread. */
final class PagerWarmupTask implements Runnable {

    private final MatchFlipActivity.MatchFlipPagerAdapter adapter;
    private final int step;

    PagerWarmupTask(MatchFlipActivity.MatchFlipPagerAdapter adapter, int step) {
        this.adapter = adapter;
        this.step = step;
    }

    @Override
    public void run() {
        if (step == 2) {
            MatchFlipActivity.MatchFlipPagerAdapter.refreshOnUiThread(adapter);
        }
    }
}
