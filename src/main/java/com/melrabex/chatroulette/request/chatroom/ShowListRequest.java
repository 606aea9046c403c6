package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

import model.ShowItem;

import org.json.JSONObject;

/**
 * One page of a user's shows ("sop", gt "gsl"): owner "t" (none for my own), from offset "of".
 */
public class ShowListRequest extends JsonRequest<ShowItem> {

    public ShowListRequest(String userId, int offset) {
        super(true, false);
        request.put("gt", "gsl");
        if (userId != null) request.put("t", userId);
        request.put("of", offset);
    }

    @Override
    protected ShowItem parse(JSONObject entry) throws Exception {
        return ShowItem.fromJson(entry);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
