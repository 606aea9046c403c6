package com.velbetro.sayhi;

import android.content.Context;

import java.util.List;

import app.ui.widget.BuddyListCallback;

/**
 * Loads the given buddies (from the server when asked) and hands them to the callback.
 */
final class MessageSendTask implements Runnable {

    private final Context context;
    private final BuddyListCallback callback;
    private final List<String> ids;
    private final boolean fromServer;

    MessageSendTask(Context context, BuddyListCallback callback, Object unused, List<String> ids,
                    boolean fromServer, boolean unused2) {
        this.context = context;
        this.callback = callback;
        this.ids = ids;
        this.fromServer = fromServer;
    }

    @Override
    public void run() {
        IMWrap.getInstance().fetchBuddyList(context, ids, callback, fromServer);
    }
}
