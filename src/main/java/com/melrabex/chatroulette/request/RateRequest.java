package com.melrabex.chatroulette.request;

import com.velbetro.sayhi.AppConfig;

/**
 * Saves my rating ("sop", gt "rate"): its kind "d", stars "c", title "t" and text "k".
 */
public class RateRequest extends ApiRequest {

    public RateRequest(int kind, int stars, String title, String text) {
        super(true, false);
        request.put("gt", "rate");
        request.put("d", kind);
        request.put("c", stars);
        request.put("t", title);
        request.put("k", text);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
