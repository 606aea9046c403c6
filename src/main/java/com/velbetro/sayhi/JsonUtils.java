package com.velbetro.sayhi;

import android.app.Activity;
import android.database.Cursor;

/**
 * Message-body helpers under the names the media screens use; each reads or builds the same
 * prefixed bodies as ProtocolParser ("p://name", "v://name seconds", "bucket_name" keys).
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static int getMsgType(String body) {
        return ProtocolParser.getMessageType(body);
    }

    public static String getPhotoName(String body) {
        return ProtocolParser.parsePicFileName(body);
    }

    public static String getThumbPath(String body) {
        return ProtocolParser.getPicSmallFilePath(body);
    }

    public static String getThumbName(String fileName) {
        return ProtocolParser.thumbFileName(fileName);
    }

    /** The file name of a media body: the prefix and the trailing " seconds" dropped. */
    public static String getGroupFileName(String body) {
        String s = body.length() > 4 && body.startsWith("://", 1) ? body.substring(4) : body;
        final int space = s.indexOf(' ');
        return space == -1 ? s : s.substring(0, space);
    }

    /** The stored "bucket_name" key of a 1:1 media body. */
    public static String getRemoteKey(String body) {
        return getGroupFileName(body);
    }

    public static String[] splitKey(String key) {
        return ProtocolParser.splitBucketName(key);
    }

    /** The seconds after the last space of a voice or video body, 0 when there are none. */
    public static int getDuration(String body) {
        try {
            return Integer.parseInt(body.substring(body.lastIndexOf(' ') + 1).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String generateFileName(Activity a) {
        return ProtocolParser.buildFileKey(a);
    }

    public static String generateId(Activity a) {
        return ProtocolParser.buildFileKey(a);
    }

    /** Whether the chat in the cursor still has unread rows; it is sent with the text. */
    public static boolean isNeighborChat(Cursor c) {
        return ProtocolParser.hasUnread(c);
    }

    public static String buildVideoMessage(int seconds, String fileName) {
        return ProtocolParser.toVideoContent(fileName, seconds);
    }

    /** The stored body of a pushed voice file. */
    public static String decodeKey(String fileName, int seconds, boolean voice) {
        return ProtocolParser.buildRecorderLink(fileName, seconds);
    }

    /** The stored body of a pushed picture. */
    public static String extractName(String fileName) {
        return ProtocolParser.makePicLink(fileName);
    }

    /** The local name of a pushed picture's small copy. */
    public static String buildKey(String fileName) {
        return ProtocolParser.makeSmallPicName(fileName);
    }

    /** Makes the small copy of a picture that arrived whole. */
    public static void removeKey(String fileName) {
        ProtocolParser.saveSmallPic(fileName);
    }

    public static String extractGift(int giftId, String text) {
        return "g://" + giftId + text;
    }
}
