package com.melrabex.chatroulette.request.chatroom;

import com.melrabex.chatroulette.request.ListRequest;
import com.velbetro.sayhi.AppConfig;

import model.ShowComment;

import org.json.JSONObject;

/**
 * The comments of a show ("sop", gt "gcl", show "k"), newest first: all of them, or a page of those
 * older than "ts" ("since", the time of the last comment already listed).
 */
public class CommentListRequest extends ListRequest<ShowComment> {

    public CommentListRequest(String thumbKey) {
        super(true, false);
        request.put("gt", "gcl");
        request.put("k", thumbKey);
    }

    public CommentListRequest(String thumbKey, long since) {
        this(thumbKey);
        request.put("ts", since);
    }

    @Override
    protected ShowComment parse(JSONObject entry) {
        return ShowComment.fromJson(entry);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
