package job;

import com.velbetro.sayhi.chatroom.ShowExchangeHistoryActivity;

import callback.ResultCallback;

/**
 * Executor work for the redeem history screen: action 14 loads the next page of the history.
 */
public final class BackgroundRunnable implements Runnable {
    private final int action;
    private final ShowExchangeHistoryActivity activity;
    private final ResultCallback listener;

    public BackgroundRunnable(int action, ShowExchangeHistoryActivity activity, ResultCallback listener) {
        this.action = action;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (action == 14) ShowExchangeHistoryActivity.loadHistory(activity, listener);
    }
}
