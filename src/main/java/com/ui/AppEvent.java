package com.ui;

/**
 * An app-wide event for the game screens; type 4 tells that a rewarded ad has paid out.
 */
public class AppEvent {
    public final int type;

    public AppEvent(int type) {
        this.type = type;
    }
}
