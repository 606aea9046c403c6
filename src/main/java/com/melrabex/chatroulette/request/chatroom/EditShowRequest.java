package com.melrabex.chatroulette.request.chatroom;

import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

/**
 * Likes, unlikes or tips a show ("sop", gt "esh", show "k"): "lk" 1 like / 0 unlike, "p" tip points.
 * The argument order tells a like with points (key first) from an unlike (points first).
 */
public class EditShowRequest extends ApiRequest {

    public EditShowRequest(Context context, boolean like, String thumbKey) {
        this(thumbKey, like, 0);
    }

    public EditShowRequest(String thumbKey, int tipPoints) {
        this(thumbKey, true, tipPoints);
    }

    public EditShowRequest(int tipPoints, String thumbKey) {
        this(thumbKey, false, tipPoints);
    }

    private EditShowRequest(String thumbKey, boolean like, int tipPoints) {
        super(true, false);
        request.put("gt", "esh");
        request.put("k", thumbKey);
        request.put("lk", like ? 1 : 0);
        request.put("p", tipPoints);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
