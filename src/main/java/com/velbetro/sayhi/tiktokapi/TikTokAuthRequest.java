/*
 * Builds the request that sends a TikTok authorization code to the app's own server, reusing
 * ApiRequest for execution.
 */
package com.velbetro.sayhi.tiktokapi;

import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;

import java.net.URLEncoder;

final class TikTokAuthRequest extends ApiRequest {

    final Authorization.Response authorizationResponse;

    TikTokAuthRequest(Authorization.Response response) {
        super(false, true);
        authorizationResponse = response;
    }

    @Override
    protected final String getRequestURL() {
        try {
            // For example, authCode "a b" gives siteUrl + "sop?gt=tiktok&d=a+b"; if encoding
            // fails, an empty URL is returned.
            return AppConfig.siteUrl
                    +"sop?" +
                    "gt=tiktok" +
                    "&d=" +
                    URLEncoder.encode(authorizationResponse.authCode, "UTF-8");

        }catch (Exception ex){
            return "";
        }
    }
}
