package com.ui;

/** A dominoes event on the EventBus: 0 coins changed (data: coins won to show), 1 back in the lobby, 3 ranks changed. */
public class GameEvent {
    public final int type;
    public final Object data;

    public GameEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
