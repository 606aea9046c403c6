package com.velbetro.sayhi;

/**
 * Message-body helpers of the media screens that ProtocolParser lacks; they read the same prefixed
 * bodies ("p://name", "v://name seconds", "bucket_name" keys).
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /** The file name of a media body: the prefix and the trailing " seconds" dropped. */
    public static String getGroupFileName(String body) {
        String s = body.length() > 4 && body.startsWith("://", 1) ? body.substring(4) : body;
        final int space = s.indexOf(' ');
        return space == -1 ? s : s.substring(0, space);
    }

    /** The seconds after the last space of a voice or video body, 0 when there are none. */
    public static int getDuration(String body) {
        try {
            return Integer.parseInt(body.substring(body.lastIndexOf(' ') + 1).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String extractGift(int giftId, String text) {
        return "g://" + giftId + text;
    }

    /** The text of a prefixed body ("c://{...}") without its prefix; an unprefixed body as it is. */
    public static String unpack(String body) {
        return body.length() > 4 && body.startsWith("://", 1) ? body.substring(4) : body;
    }
}
