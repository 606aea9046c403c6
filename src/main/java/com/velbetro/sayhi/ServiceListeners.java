package com.velbetro.sayhi;

/** Callbacks of the chat service's client calls. */
public final class ServiceListeners {

    private ServiceListeners() {
    }

    /** The outcome of one call: 0 when done, else an error code, with the server's text if any. */
    public interface ResultListener {
        void onResult(int code, String message);
    }
}
