package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

import org.json.JSONObject;

/**
 * Posts a comment on a show ("sop", gt "pcm"): text "d", the comment replied to "t", show "k". The reply
 * holds the new comment's id "d" and its time "ts".
 */
public class CommentPostRequest extends JsonRequest<JSONObject> {

    public CommentPostRequest(String comment, String replyToId, String thumbKey) {
        super(true, false);
        request.put("gt", "pcm");
        request.put("d", comment);
        if (replyToId != null) request.put("t", replyToId);
        request.put("k", thumbKey);
    }

    @Override
    protected JSONObject parse(JSONObject entry) {
        return entry;
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
