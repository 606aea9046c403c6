package com.velbetro.sayhi;

/**
 * A place-search callback written as onResponse(code, text).
 */
public abstract class ResponseCallback implements PlacesCallback {

    public abstract void onResponse(int res, String response);

    @Override
    public final void onPlacesLoaded(int res, String response) {
        onResponse(res, response);
    }
}
