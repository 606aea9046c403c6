package live.alohanow;

import match.MainThreadEvent;

/**
 * The flip screen's start-up steps. 2 (posted once the pager is laid out): the first page is selected, which
 * places the video views and starts the session. 3 (on its own thread, for the pager): the theme colours are
 * picked ahead of the first pages, then the pager is refreshed on the UI thread.
 */
final class MatchTask implements Runnable {

    private final MatchFlipActivity activity;
    private final MatchFlipActivity.MatchPagerAdapter adapter;
    private final int step;

    MatchTask(MatchFlipActivity activity, int step) {
        this.activity = activity;
        this.adapter = null;
        this.step = step;
    }

    MatchTask(MatchFlipActivity.MatchPagerAdapter adapter, int step) {
        this.activity = null;
        this.adapter = adapter;
        this.step = step;
    }

    @Override
    public void run() {
        if (step == 2) {
            if (!activity.isFinishing()) {
                MatchFlipActivity.notifyPageSelected(activity);
            }
        } else if (step == 3) {
            MainThreadEvent.getThemeColors();
            MatchFlipActivity.MatchPagerAdapter.notifyDataSetChanged(adapter);
        }
    }
}
