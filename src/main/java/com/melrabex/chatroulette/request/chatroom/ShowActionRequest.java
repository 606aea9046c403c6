package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

import org.json.JSONObject;

/**
 * One action on a show ("sop", gt "sac", key "k", action "a", value "v"): 1 may I watch it ("d" the
 * video path, 203 while locked), 2 delete mine, 3 set my show's price to "v", 4 my daily unlocks left on
 * the day "k" ("d"), 5 what the viewer's header shows ("lk" liked; for mine "cr" crystals earned, "nt"
 * notifications on), 6 unlock it (paying its price, or with a daily unlock of the day "v"; "d" the path).
 */
public class ShowActionRequest extends JsonRequest<JSONObject> {

    public ShowActionRequest(String key, int action) {
        super(true, false);
        request.put("gt", "sac");
        request.put("k", key);
        request.put("a", action);
    }

    public ShowActionRequest(String key, int action, Object value) {
        this(key, action);
        if (value != null) request.put("v", value);
    }

    @Override
    protected JSONObject parse(JSONObject entry) {
        return entry;
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
