package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

/**
 * Reports a show ("sop", gt "rpa", show "k", reason "rs": the index in the abuse list).
 */
public class ReportAbuseRequest extends ApiRequest {

    public ReportAbuseRequest(String thumbKey, int reason) {
        super(true, false);
        request.put("gt", "rpa");
        request.put("k", thumbKey);
        request.put("rs", reason);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
