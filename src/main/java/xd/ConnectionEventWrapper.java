package xd;

import callback.ResultCallback;

/** Hands the outcome of a reconnect (0: the session is back) to the callback it wraps. */
public final class ConnectionEventWrapper implements ResultCallback {
    private final ResultCallback callback;

    public ConnectionEventWrapper(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUpdate(int code, Object data) {
        callback.onUpdate(code, data);
    }
}
