// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok), which no registry serves: an answer of the SDK.
package com.bytedance.sdk.open.tiktok.common.model;

/** Base of the SDK's answers; errorCode 0 is success, -2 is cancelled by the user. */
public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == -2;
    }
}
