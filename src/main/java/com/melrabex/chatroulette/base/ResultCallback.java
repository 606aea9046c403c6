package com.melrabex.chatroulette.base;

/**
 * Told the outcome of a background load: a status code (0 for success) and what was loaded.
 */
public interface ResultCallback {
    void onResult(int code, Object result);
}
