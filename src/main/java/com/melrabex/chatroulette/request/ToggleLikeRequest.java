package com.melrabex.chatroulette.request;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServiceStub;

/**
 * Likes or (unlike true) takes back the like of one photo ("sop", gt "lkp": photo "k", "d" 1 to
 * unlike). The reply's "d" is 1 when the photo's owner likes one of mine too: a match.
 */
public class ToggleLikeRequest extends ApiRequest {

    public ToggleLikeRequest(String photoUrl, boolean unlike) {
        super(true, false);
        request.put("gt", "lkp");
        request.put("h", ServiceStub.hiNo);
        request.put("k", photoUrl);
        request.put("d", unlike ? 1 : 0);
    }

    @Override
    protected String getRequestURL() {
        return AppConfig.siteUrl + "sop";
    }
}
