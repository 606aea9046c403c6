package live.alohanow;

/** A swipe back on the flip screen: the back press's rules (handleBack) decide; without a session it closes. */
final class NavigationCallback implements Runnable {

    private final MatchFlipActivity activity;

    NavigationCallback(MatchFlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!MatchFlipActivity.handleBack(activity)) {
            activity.finish();
        }
    }
}
