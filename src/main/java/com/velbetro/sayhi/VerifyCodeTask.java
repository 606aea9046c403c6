package com.velbetro.sayhi;

import app.ui.widget.ObjectCallback;

import com.melrabex.chatroulette.request.ApiRequest;

import java.net.URLEncoder;

/**
 * Background step of the phone binding, by its int: 1 asks the server how the number is to be
 * verified ("cph": 1 the server sends an SMS code, 2 the device verifies it); the code and that
 * status (an Integer) go to the callback.
 */
public class VerifyCodeTask implements Runnable {
    private final int action;
    private final ObjectCallback callback;
    private final String phone;
    private final String countryCode;

    public VerifyCodeTask(int action, ObjectCallback callback, String phone, String countryCode) {
        this.action = action;
        this.callback = callback;
        this.phone = phone;
        this.countryCode = countryCode;
    }

    @Override
    public void run() {
        if (action != 1) return;
        final ApiRequest request = new ApiRequest(true, false) {
            @Override
            protected String getRequestURL() {
                try {
                    return AppConfig.siteUrl + "cph?h=" + ServiceStub.hiNo + "&p=" + URLEncoder.encode(phone, "UTF-8")
                            + "&c=" + URLEncoder.encode(countryCode == null ? "" : countryCode, "UTF-8");
                } catch (Exception e) {
                    return AppConfig.siteUrl + "cph";
                }
            }
        };
        final int code = request.getJSONResult();
        callback.onItem(code, code == 0 ? Integer.valueOf(request.response.optInt("d", 1)) : null);
    }
}
