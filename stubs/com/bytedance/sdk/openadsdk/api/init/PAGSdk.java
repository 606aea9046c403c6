// Stand-in for the Pangle ad SDK's start-up (com.bytedance.sdk.openadsdk), which no registry serves: ads show
// nothing here, so only the init callback type the app implements is kept. Called members only.
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGSdk {

    private PAGSdk() {
    }

    /** Told whether the ad SDK started. */
    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }
}
