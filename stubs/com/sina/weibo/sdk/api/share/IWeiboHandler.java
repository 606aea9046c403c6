// Stand-in for the Weibo share SDK (not served by any registry): the handler interface
// that receives a share's result. Only the members the app calls.
package com.sina.weibo.sdk.api.share;

/**
 * Receives the result of a Weibo share.
 */
public interface IWeiboHandler {

    /**
     * Told the result of a share request.
     */
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
