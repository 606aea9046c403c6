package com.ui;

/**
 * An event posted on the EventBus: a code and the id it concerns (828: a message from that buddy
 * was notified).
 */
public final class MessageEvent {
    public final int code;
    public final String data;

    public MessageEvent(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
