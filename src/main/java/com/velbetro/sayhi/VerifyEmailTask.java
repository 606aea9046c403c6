package com.velbetro.sayhi;

import org.json.JSONObject;

import app.request.BaseRequest;
import app.request.HttpHelper;
import callback.ResultCallback;

/**
 * A request Tracking.handle queues on the shared executor; the action picks it. 1: verify the
 * mail address with the code the user got ("vem"), then report the server's code to the task.
 */
final class VerifyEmailTask implements Runnable {
    private final int action;
    private final ResultCallback task;
    private final String email;
    private final String code;

    VerifyEmailTask(int action, ResultCallback task, String email, String code) {
        this.action = action;
        this.task = task;
        this.email = email;
        this.code = code;
    }

    @Override
    public void run() {
        if (action != 1) {
            return;
        }
        final HttpHelper http = new HttpHelper();
        if (BaseRequest.sessionId != null) {
            http.putString("s", BaseRequest.sessionId);
        }
        http.putString("em", email);
        http.putString("d", code);
        final JSONObject json = http.postJson(AppConfig.siteUrl + "vem", false);
        task.onUpdate(json == null ? -1 : json.optInt("r", -1), json);
    }
}
