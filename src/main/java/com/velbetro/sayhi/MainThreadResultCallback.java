package com.velbetro.sayhi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import callback.ResultCallback;

/**
 * Hands the result of a request that Tracking.handle started back to its caller's callback on
 * the main thread; the action picks what is handed on. 3: the code and the request's parameters.
 */
final class MainThreadResultCallback implements ResultCallback {
    private final Context context;
    private final String[] params;
    private final ResultCallback callback;
    private final int action;

    MainThreadResultCallback(Context context, String[] params, ResultCallback callback, int action) {
        this.context = context;
        this.params = params;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void onUpdate(final int code, final Object data) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdate(code, action == 3 ? params : data);
            }
        });
    }
}
