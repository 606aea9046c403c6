/*
 * Registers as the PAG SDK's init callback, and its success and failure handlers both do nothing.
 */
package com.velbetro.sayhi;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

final class InitCallbackStub implements PAGSdk.PAGInitCallback {

    public InitCallbackStub() {
    }

    @Override
    public void success() {

    }

    @Override
    public void fail(int i, String s) {

    }
}
