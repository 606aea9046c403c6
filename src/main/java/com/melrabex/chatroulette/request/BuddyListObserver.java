package com.melrabex.chatroulette.request;

import com.velbetro.sayhi.AppConfig;

/**
 * Asks the server to call a user ("mxc": "h" the callee's id, "ts" the time, "t" v video, a audio,
 * q test). The reply's "d" is the call's room id; code 203: the callee can't be reached now, 204:
 * not enough points.
 */
public class BuddyListObserver extends ApiRequest {

    public BuddyListObserver(String matchHash, String timestamp, String type) {
        super(true, false);
        request.put("h", matchHash);
        request.put("ts", timestamp);
        request.put("t", type);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "mxc";
    }
}
