package com.melrabex.chatroulette.net;

import android.app.Activity;

import app.group.request.GroupProfileRequest;
import app.util.Logger;

import com.melrabex.chatroulette.callback.UpdateListener;
import com.velbetro.sayhi.ServiceStub;

import org.json.JSONObject;

/**
 * Loads one group's profile off the UI thread and hands it to the listener as one JSON object.
 */
public final class GroupRequest {

    private GroupRequest() {
    }

    /**
     * The listener gets 0 and the group's JSON on success, else the server's code (or -1) and null.
     * The JSON holds the group's fields ("_id", "n", "lc"…) with its members, admins, pending
     * members, owner ("go") and details ("d") beside them, so Group.fromJson and Group.update both
     * read it; "img" is the group's image name (the reply's photo list is left out).
     */
    public static void load(Activity activity, final String groupId, final UpdateListener listener) {
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                JSONObject merged = null;
                try {
                    GroupProfileRequest req = new GroupProfileRequest(groupId);
                    code = req.execute();
                    if (code == 0) {
                        final JSONObject res = req.response;
                        final JSONObject d = res.getJSONObject("d");
                        merged = new JSONObject(d.toString());
                        for (String key : new String[]{"mem", "adm", "plk", "go"}) {
                            if (res.has(key)) {
                                merged.put(key, res.get(key));
                            }
                        }
                        merged.put("d", d);
                    }
                } catch (Exception e) {
                    Logger.logError("GroupRequest", e);
                    code = -1;
                    merged = null;
                }
                listener.onUpdate(merged != null ? 0 : (code == 0 ? -1 : code), merged);
            }
        });
    }
}
