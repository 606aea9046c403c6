package com.melrabex.chatroulette.request.chatroom;

import java.util.List;

import android.text.TextUtils;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

import model.ShowItem;

import org.json.JSONObject;

/**
 * The shows of the given thumb keys ("sop", gt "gsbi", "d" the keys joined by commas).
 */
public class ShowsByIdRequest extends JsonRequest<ShowItem> {

    public ShowsByIdRequest(String thumbKey) {
        super(true, false);
        request.put("gt", "gsbi");
        request.put("d", thumbKey);
    }

    public ShowsByIdRequest(List<String> thumbKeys) {
        this(TextUtils.join(",", thumbKeys));
    }

    @Override
    protected ShowItem parse(JSONObject entry) throws Exception {
        return ShowItem.fromJson(entry);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
