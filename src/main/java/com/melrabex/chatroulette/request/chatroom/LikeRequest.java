package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

/**
 * Likes a show comment ("sop", gt "lkcm", comment "d").
 */
public class LikeRequest extends ApiRequest {

    public LikeRequest(String commentId) {
        super(true, false);
        request.put("gt", "lkcm");
        request.put("d", commentId);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
