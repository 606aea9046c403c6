package live.brainbattle;

import com.velbetro.sayhi.moxi_app.R;

import cf.AppUtil;

/** On the UI thread: 6 the pager's pages are refreshed; 5 the battle's call failed and the player is told. */
final class RunOnUiTask implements Runnable {

    private final MatchFlipActivity.MatchFlipPagerAdapter adapter;
    private final MatchFlipActivity activity;
    private final int step;

    RunOnUiTask(MatchFlipActivity.MatchFlipPagerAdapter adapter, int step) {
        this.adapter = adapter;
        this.activity = null;
        this.step = step;
    }

    RunOnUiTask(MatchFlipActivity activity, int step) {
        this.adapter = null;
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void run() {
        if (step == 6) {
            adapter.notifyDataSetChanged();
        } else if (step == 5 && !activity.isFinishing()) {
            AppUtil.showToast(R.string.error_try_later, activity);
        }
    }
}
