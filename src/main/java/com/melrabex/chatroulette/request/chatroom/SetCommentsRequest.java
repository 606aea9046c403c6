package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

/**
 * Turns comments on a show of mine on or off ("sop", gt "scm", show "k", "on" 1/0).
 */
public class SetCommentsRequest extends ApiRequest {

    public SetCommentsRequest(String thumbKey, boolean enable) {
        super(true, false);
        request.put("gt", "scm");
        request.put("k", thumbKey);
        request.put("on", enable ? 1 : 0);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
