// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok), which no registry serves: the sign-in request
// and answer.
package com.bytedance.sdk.open.tiktok.authorize.model;

import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

/** Sign-in request and answer types. */
public class Authorization {
    /** What the app asks for. */
    public static class Request extends BaseReq {
        public String scope;
        public String state;
    }

    /** The answer: an auth code on success. */
    public static class Response extends BaseResp {
        public String authCode;
        public String state;
        public String grantedPermissions;
    }
}
