package com.dorraro.voice;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.inter.IAnimListener;

import java.io.File;
import java.util.ArrayList;

import androidx.core.util.Pair;

/** When a gift animation ends (or fails) the next queued gift plays, on the main thread. */
final class GiftAnimListener implements IAnimListener {
    private final BaseChatRoomActivity.GiftAnimationHolder holder;

    GiftAnimListener(BaseChatRoomActivity.GiftAnimationHolder holder) {
        this.holder = holder;
    }

    private void next() {
        BaseChatRoomActivity.GiftAnimationHolder.getHandler(holder).post(() -> {
            BaseChatRoomActivity.GiftAnimationHolder.resetPlaying(holder);
            @SuppressWarnings("unchecked")
            final ArrayList<Pair<String, File>> pending = BaseChatRoomActivity.GiftAnimationHolder.getPendingGifts(holder);
            if (!pending.isEmpty()) {
                final Pair<String, File> g = pending.remove(0);
                BaseChatRoomActivity.GiftAnimationHolder.playGift(holder, g.first, g.second);
            }
        });
    }

    @Override
    public boolean onVideoConfigReady(AnimConfig config) {
        return true;
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoRender(int frameIndex, AnimConfig config) {
    }

    @Override
    public void onVideoComplete() {
        next();
    }

    @Override
    public void onVideoDestroy() {
    }

    @Override
    public void onFailed(int errorType, String errorMsg) {
        next();
    }
}
