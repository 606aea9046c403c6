package com.melrabex.chatroulette.structs;

/**
 * What entering an old chat room takes besides its number: its key.
 */
public class RoomInfo {

    private final String key;

    public RoomInfo(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
