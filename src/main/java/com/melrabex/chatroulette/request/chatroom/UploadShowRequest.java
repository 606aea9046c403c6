package com.melrabex.chatroulette.request.chatroom;

import java.io.File;

import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

import callback.ResultCallback;

/**
 * Registers a new show ("sop", gt "ush"): the video and thumbnail file names, size, duration,
 * price "lk", open "o", filter "f", image filter "if" and mosaic "im"; the reply is the new show.
 * The files themselves are the show upload of P11 (not written here).
 */
public class UploadShowRequest extends ApiRequest {

    public UploadShowRequest(Context context, int like, File video, File thumb, int width, int height,
                             int duration, boolean openShow, String filter, boolean imageFilter,
                             boolean imageMosaic, ResultCallback listener) {
        super(true, false);
        request.put("gt", "ush");
        request.put("v", video.getName());
        request.put("th", thumb.getName());
        request.put("w", width);
        request.put("hg", height);
        request.put("du", duration);
        request.put("lk", like);
        request.put("o", openShow ? 1 : 0);
        if (filter != null) request.put("f", filter);
        request.put("if", imageFilter ? 1 : 0);
        request.put("im", imageMosaic ? 1 : 0);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
