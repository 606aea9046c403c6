package action;

import com.velbetro.sayhi.chatroom.ShowExchangeHistoryActivity;

/**
 * UI-thread work for the redeem history screen: action 8 ends the refresh indicator after a load.
 */
public final class ActivityRunnable implements Runnable {
    private final ShowExchangeHistoryActivity activity;
    private final int action;

    public ActivityRunnable(ShowExchangeHistoryActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 8) ShowExchangeHistoryActivity.stopRefresh(activity);
    }
}
