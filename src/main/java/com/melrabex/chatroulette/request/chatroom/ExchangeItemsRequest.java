package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.ListRequest;
import com.velbetro.sayhi.AppConfig;

import model.ExchangeItem;

import org.json.JSONObject;

/**
 * What crystals can be redeemed for ("sop", gt "gexi"): id "id", title "t", cost "c", picture "img",
 * countries "fl".
 */
public class ExchangeItemsRequest extends ListRequest<ExchangeItem> {

    public ExchangeItemsRequest() {
        super(true, false);
        request.put("gt", "gexi");
    }

    @Override
    protected ExchangeItem parse(JSONObject entry) {
        return new ExchangeItem(entry);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
