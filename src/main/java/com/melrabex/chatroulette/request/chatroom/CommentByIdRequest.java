package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

import model.ShowComment;

import org.json.JSONObject;

/**
 * A show comment by its id ("sop", gt "gcbi", "d" the id), as ShowComment.fromJson reads it.
 */
public class CommentByIdRequest extends JsonRequest<ShowComment> {

    public CommentByIdRequest(String commentId) {
        super(true, false);
        request.put("gt", "gcbi");
        request.put("d", commentId);
    }

    @Override
    protected ShowComment parse(JSONObject entry) throws Exception {
        return ShowComment.fromJson(entry);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
