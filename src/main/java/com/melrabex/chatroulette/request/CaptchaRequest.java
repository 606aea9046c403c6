package com.melrabex.chatroulette.request;

import com.velbetro.sayhi.AppConfig;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Asks the server whether this device must solve a captcha before it may sign up or log in
 * ("captcha", device id "d"). The reply's "d" holds the captcha text, or is empty when none is
 * needed.
 */
public class CaptchaRequest extends ApiRequest {
    private final String deviceId;

    public CaptchaRequest(String deviceId) {
        super(false, false);
        this.deviceId = deviceId;
    }

    @Override
    protected String getRequestURL() {
        try {
            return AppConfig.siteUrl + "captcha?d=" + URLEncoder.encode(deviceId == null ? "" : deviceId, "UTF-8");
        } catch (Exception e) {
            return AppConfig.siteUrl + "captcha";
        }
    }

    /** The server's reply, or null when there was none or it reported an error. */
    public JSONObject send() {
        return execute() == 0 ? response : null;
    }

    /** The captcha text of the last reply; "" when no captcha is needed. */
    public String getResult() {
        return response == null ? null : response.optString("d", "");
    }
}
