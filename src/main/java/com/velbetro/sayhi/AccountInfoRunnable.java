package com.velbetro.sayhi;

import org.json.JSONObject;

import app.request.BaseRequest;
import app.request.HttpHelper;
import app.ui.widget.ObjectCallback;

/**
 * Asks the server what the account is bound to ("gbd"); the action picks which: 0 the phone
 * number (the contacts finder's key), 1 the mail address. The callback gets the code and, on 0,
 * the value.
 */
final class AccountInfoRunnable implements Runnable {
    private final IMWrap owner;
    private final int action;
    private final ObjectCallback callback;

    AccountInfoRunnable(IMWrap owner, int action, ObjectCallback callback) {
        this.owner = owner;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void run() {
        final HttpHelper http = new HttpHelper();
        http.putString("s", BaseRequest.sessionId);
        http.putString("gt", "gbd");
        http.putInt("d", action == 1 ? 1 : 0);
        final JSONObject json = http.postJson(AppConfig.siteUrl + "sop", true);
        final int code = json == null ? 128 : json.optInt("r", 888);
        callback.onItem(code, code == 0 ? json.optString("d") : null);
    }
}
