package com.velbetro.sayhi;

/**
 * Message bodies of pushed media under the names the push service uses; each builds the same
 * prefixed body as ProtocolParser, so pushed and live messages are stored alike.
 */
final class MessageText {

    private MessageText() {
    }

    static String formatPicture(String fileName) {
        return ProtocolParser.makePicLink(fileName);
    }

    static String formatRecorder(String fileName, int seconds) {
        return ProtocolParser.buildRecorderLink(fileName, seconds);
    }

    static String formatVideo(String fileName, int seconds) {
        return ProtocolParser.toVideoContent(fileName, seconds);
    }

    /** A gift body as EventNotifier stores one: "g://" then the gift id and the text. */
    static String formatGift(String text, int giftId) {
        return "g://" + giftId + text;
    }

    /** A system text from the server, stored as a system link. */
    static String toDisplayText(String text) {
        return ProtocolParser.makeSystemLink(text);
    }

    /** The local name of a picture's small copy. */
    static String getFileKey(String fileName) {
        return ProtocolParser.makeSmallPicName(fileName);
    }

    /** Makes the small copy of a picture that arrived whole. */
    static void makeThumbnail(String fileName) {
        ProtocolParser.saveSmallPic(fileName);
    }
}
