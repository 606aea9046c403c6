package com.melrabex.chatroulette.request;

import com.velbetro.sayhi.AppConfig;

/**
 * The likes of one user's photos ("sop", gt "glk": owner "t", kind "d"): the reply's "d" maps each
 * photo to its like count and "z" lists the photos that I like.
 */
public class LoadLikesRequest extends ApiRequest {

    public LoadLikesRequest(String ownerId, int kind) {
        super(true, false);
        request.put("gt", "glk");
        request.put("t", ownerId);
        request.put("d", kind);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
