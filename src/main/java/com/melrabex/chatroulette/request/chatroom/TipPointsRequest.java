package com.melrabex.chatroulette.request.chatroom;

import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

/**
 * Tips a show with points ("sop", gt "tpp"): points "p", show "k", kind "y"; the reply gives the
 * balance left ("pts"), or 206 with the server's balance ("d").
 */
public class TipPointsRequest extends ApiRequest {

    public TipPointsRequest(Context context, int points, String thumbKey, int kind) {
        super(true, false);
        request.put("gt", "tpp");
        request.put("p", points);
        request.put("k", thumbKey);
        request.put("y", kind);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
