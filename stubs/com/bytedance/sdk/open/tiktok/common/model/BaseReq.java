// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok), which no registry serves: a request to the SDK.
package com.bytedance.sdk.open.tiktok.common.model;

/** Base of the SDK's requests. */
public abstract class BaseReq {
    public String callerLocalEntry;
}
