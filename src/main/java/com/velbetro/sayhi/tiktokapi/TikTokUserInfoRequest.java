package com.velbetro.sayhi.tiktokapi;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Fetches the TikTok user profile for an open id and access token.
 */
final class TikTokUserInfoRequest extends ApiRequest {

    final String openId, accessToken;

    TikTokUserInfoRequest(String openId, String accessToken) {
        super(false, true);
        this.openId = openId;
        this.accessToken = accessToken;
    }

    @Override
    protected final String getRequestURL() {
        try {
            // Only the access token is URL-encoded; openId is appended unchanged. If encoding
            // throws, the request URL is empty.
            return AppConfig.server("https://open-api.tiktok.com/oauth/userinfo/?open_id="+openId+"&access_token="+
                    URLEncoder.encode(accessToken, "UTF-8"));
        }catch (Exception exception){
            exception.printStackTrace();
            return "";
        }
    }

    /** Sends the request (timeout in ms) and returns the reply, which carries no "r" code. */
    JSONObject getJSON(int timeoutMillis) {
        executeWithFallback(timeoutMillis);
        return response;
    }
}
