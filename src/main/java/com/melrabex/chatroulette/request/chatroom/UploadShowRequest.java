package com.melrabex.chatroulette.request.chatroom;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import android.content.Context;

import app.request.BaseRequest;
import app.util.Logger;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

import common.utils.AppUtils;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * Uploads a new show: first its thumbnail and video, raw to the upload host as the other uploads send their
 * files (the video's name, the session and the thumbnail's length in the path; the thumbnail's bytes first);
 * then registers the show ("sop", gt "ush") with the names the host stored them under ("v", "th"), size,
 * duration, price "lk", open "o", filter "f", image filter "if" and mosaic "im"; the reply is the new show.
 * The listener is told of no progress, as none of the other uploads reports any.
 */
public class UploadShowRequest extends ApiRequest {
    private final File video;
    private final File thumb;

    public UploadShowRequest(Context context, int like, File video, File thumb, int width, int height,
                             int duration, boolean openShow, String filter, boolean imageFilter,
                             boolean imageMosaic, ResultCallback listener) {
        super(true, false);
        this.video = video;
        this.thumb = thumb;
        request.put("gt", "ush");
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

    @Override
    protected JSONObject sendRequest() {
        HttpURLConnection urlConn = null;
        try {
            final byte[] thumbBytes = AppUtils.readFileFully(thumb);
            urlConn = (HttpURLConnection) AppUtils.toUrl(new StringBuilder(
                    AppConfig.server("http://api.upload-host.example/")).append("ush/").append(video.getName())
                    .append("/").append(BaseRequest.sessionId).append("/").append(thumbBytes.length)
                    .toString()).openConnection();
            urlConn.setInstanceFollowRedirects(true);
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("User-Agent", "v8");
            urlConn.setRequestProperty("Content-Type", "raw");
            urlConn.setConnectTimeout(60000);
            urlConn.setReadTimeout(60000);

            final BufferedOutputStream out = new BufferedOutputStream(urlConn.getOutputStream());
            out.write(thumbBytes);
            out.write(AppUtils.readFileFully(video));
            out.close();

            final BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            final StringBuilder sb = new StringBuilder();
            String line;
            while (null != (line = in.readLine())) {
                sb.append(line);
            }
            in.close();
            final JSONObject stored = new JSONObject(sb.toString());
            if (stored.getInt("r") != 0) {
                return stored;
            }
            request.put("v", stored.getString("v"));
            request.put("th", stored.getString("th"));
        } catch (Exception e) {
            Logger.error("IRequest", "ERROR in UploadShowReq!!!:", e);
            return null;
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return super.sendRequest();
    }
}
