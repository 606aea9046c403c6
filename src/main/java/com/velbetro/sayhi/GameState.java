package com.velbetro.sayhi;

/**
 * Background step of the location screen picked by its int: 4 moves the map to the last known
 * position, or geocodes the given country name when there is none.
 */
class GameState implements Runnable {
    private final int action;
    private final LocateActivity activity;
    private final String address;

    GameState(int action, LocateActivity activity, String address) {
        this.action = action;
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void run() {
        if (action == 4) {
            LocateActivity.updateLocationAndGeocode(activity, address);
        }
    }
}
