package com.velbetro.sayhi.chatview;

import com.velbetro.sayhi.ChatrouletteNew;

/**
 * Acts on the request a plug-in hands back with its result (extra "chrl.dt4" 1500114): the
 * host shows a full-screen ad, as the other home screens do for the same value.
 */
public final class PluginActionHandler {

    private PluginActionHandler() {
    }

    public static void handle(ChatrouletteNew activity) {
        AdHelper.initFullScreenAd(activity);
    }
}
