package live.brainbattle;

/** Posted once the pager is laid out (step 2): the first page is selected, which starts the first battle. */
final class PagerSetupTask implements Runnable {

    private final MatchFlipActivity activity;
    private final int step;

    PagerSetupTask(MatchFlipActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void run() {
        if (step == 2 && !activity.isFinishing()) {
            MatchFlipActivity.selectFirstPage(activity);
        }
    }
}
