package roomcore;

/** Room ids in links. */
public final class StringUtils {
    private StringUtils() {
    }

    /** A room key for a link: the owner's number in base 36 ("s_20000001" gives "bwlqp"); other keys as they are. */
    public static String encodeRoomId(String roomId) {
        try {
            return Long.toString(Long.parseLong(roomId.substring(roomId.indexOf('_') + 1)), 36);
        } catch (Exception e) {
            return roomId;
        }
    }
}
