package com.ui;

/** A screen event posted on the EventBus: a code (5: the animation list was closed) and its data. */
public final class UiEvent {
    public final int code;
    public final Object data;

    public UiEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
