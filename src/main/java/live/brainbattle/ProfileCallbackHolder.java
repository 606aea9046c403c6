package live.brainbattle;

import pc.DownloadCallback;

/** Hands a ranking load's outcome on to the connection's listener (the screen). */
final class ProfileCallbackHolder implements DownloadCallback {

    private final RankListActivity.RankServiceConnection connection;

    ProfileCallbackHolder(RankListActivity.RankServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onUpdate(int code, Object data) {
        connection.callback.onUpdate(code, data);
    }
}
