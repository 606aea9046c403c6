package com.renlevik.plugin.moxi;

import effect.EffectItem;

/** A frame picture was fetched: the feed's frame effect is drawn again (now from the cache). */
final class FeedCallback implements EffectItem.Callback {

    private final MoxiChatActivity activity;
    private final boolean remote;

    FeedCallback(MoxiChatActivity activity, boolean remote) {
        this.activity = activity;
        this.remote = remote;
    }

    @Override
    public void onReady() {
        MoxiChatActivity.updateFeedEffect(activity, remote);
    }
}
