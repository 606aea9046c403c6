// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok), which no registry serves: the client key setting.
package com.bytedance.sdk.open.tiktok;

/** The app's TikTok client key. */
public class TikTokOpenConfig {
    public final String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
