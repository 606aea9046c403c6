package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

import model.ShowComment;

import org.json.JSONObject;

/**
 * A show comment by its id ("sop", gt "gcbi", "d" the id): text "d", author "h".
 */
public class CommentByIdRequest extends JsonRequest<ShowComment> {

    public CommentByIdRequest(String commentId) {
        super(true, false);
        request.put("gt", "gcbi");
        request.put("d", commentId);
    }

    @Override
    protected ShowComment parse(JSONObject entry) throws Exception {
        return new ShowComment(entry.optString("h"), entry.optString("d"));
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
