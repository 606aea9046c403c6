// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok), which no registry serves: the result handler.
package com.bytedance.sdk.open.tiktok.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

/** Receives what TikTokOpenApi.handleIntent reads from a callback intent. */
public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
