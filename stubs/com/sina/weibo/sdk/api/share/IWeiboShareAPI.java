// Stand-in for the Weibo share SDK (not served by any registry): hands a share's result,
// carried by the intent that brings the app back, to its handler.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;
import android.os.Bundle;

/**
 * The share API; only the result hand-over the app calls. No Weibo app is reachable here,
 * so a result exists only when an intent carries one.
 */
public class IWeiboShareAPI {

    /**
     * Passes the result in the intent's extras to the handler; false when the intent holds none.
     */
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("_weibo_resp_errcode")) {
            return false;
        }
        BaseResponse resp = new BaseResponse();
        resp.fromBundle(extras);
        handler.onResponse(resp);
        return true;
    }
}
