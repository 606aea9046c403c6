package com.dorraro.voice;

/** Fetches a gift's animation (off the main thread) and plays or queues it. */
final class GiftLoadRunnable implements Runnable {
    private final BaseChatRoomActivity.GiftAnimationHolder holder;
    private final String giftName;

    GiftLoadRunnable(int which, BaseChatRoomActivity.GiftAnimationHolder holder, String giftName) {
        this.holder = holder;
        this.giftName = giftName;
    }

    @Override
    public void run() {
        BaseChatRoomActivity.GiftAnimationHolder.loadGift(holder, giftName);
    }
}
