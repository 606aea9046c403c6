package com.velbetro.sayhi;

/**
 * Told the outcome of a place search: 0 and the search's JSON text, or another code and null.
 */
public interface PlacesCallback {
    void onPlacesLoaded(int res, String response);
}
