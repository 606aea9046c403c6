package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.ListRequest;
import com.velbetro.sayhi.AppConfig;

import model.ExchangeRecord;

import org.json.JSONObject;

/**
 * One page of my redemptions, newest first ("sop", gt "gexh", offset "of").
 */
public class ExchangeHistoryRequest extends ListRequest<ExchangeRecord> {

    public ExchangeHistoryRequest(int offset) {
        super(true, false);
        request.put("gt", "gexh");
        request.put("of", offset);
    }

    @Override
    protected ExchangeRecord parse(JSONObject entry) {
        return new ExchangeRecord(entry);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
