package roomcore;

/** What the joined room tells the screen that shows it. */
public interface RoomListener {
    void markNeedsRefresh();

    void postRoomUpdate();

    void playGift(String giftName);
}
