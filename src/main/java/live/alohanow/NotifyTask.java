package live.alohanow;

/** On the UI thread: the pager's pages changed (action 1: notifyDataSetChanged). */
final class NotifyTask implements Runnable {

    private final MatchFlipActivity.MatchPagerAdapter adapter;
    private final int action;

    NotifyTask(MatchFlipActivity.MatchPagerAdapter adapter, int action) {
        this.adapter = adapter;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 1) {
            adapter.notifyDataSetChanged();
        }
    }
}
