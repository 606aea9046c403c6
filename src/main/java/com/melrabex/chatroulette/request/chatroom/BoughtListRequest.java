package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

import model.ShowItem;

import org.json.JSONObject;

/**
 * One page of the shows I bought ("sop", gt "gbl"), from offset "of".
 */
public class BoughtListRequest extends JsonRequest<ShowItem> {

    public BoughtListRequest(int offset) {
        super(true, false);
        request.put("gt", "gbl");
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
