package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

/**
 * Posts a comment on a show ("sop", gt "pcm"): text "d", the user replied to "t", show "k".
 */
public class PostCommentRequest extends ApiRequest {

    public PostCommentRequest(String comment, String userId, String thumbKey) {
        super(true, false);
        request.put("gt", "pcm");
        request.put("d", comment);
        if (userId != null) request.put("t", userId);
        request.put("k", thumbKey);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
