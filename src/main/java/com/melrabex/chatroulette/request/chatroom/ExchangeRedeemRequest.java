package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

/**
 * Redeems an item for crystals ("sop", gt "rexi", item "i", e-mail "e"); the reply's "st" is 1 when it
 * is done at once, 2 when the request waits to be handled; "d" and "k" the crystals after it.
 */
public class ExchangeRedeemRequest extends ApiRequest {

    public ExchangeRedeemRequest(String itemId, String email) {
        super(true, false);
        request.put("gt", "rexi");
        request.put("i", itemId);
        request.put("e", email);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
