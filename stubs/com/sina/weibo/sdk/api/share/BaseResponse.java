// Stand-in for the Weibo share SDK (not served by any registry): the result of a share.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/**
 * Result of a share request: errCode 0 ok, 1 cancelled, 2 failed.
 */
public class BaseResponse {

    public int errCode;

    public String errMsg;

    /** Reads the result from the extras the share screen answers with. */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_weibo_resp_errcode", 1);
        errMsg = bundle.getString("_weibo_resp_errstr");
    }
}
