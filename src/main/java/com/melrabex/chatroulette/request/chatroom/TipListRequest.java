package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

import model.ShowTipEntry;

import org.json.JSONObject;

/**
 * One page of a show's tips ("sop", gt "gtl", show "k", offset "of"): tipper "h", points "p", name "n".
 */
public class TipListRequest extends JsonRequest<ShowTipEntry> {

    public TipListRequest(String thumbKey, int offset) {
        super(true, false);
        request.put("gt", "gtl");
        request.put("k", thumbKey);
        request.put("of", offset);
    }

    @Override
    protected ShowTipEntry parse(JSONObject entry) throws Exception {
        return new ShowTipEntry(entry.getString("h"), entry.getInt("p"), entry.optString("n"));
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
