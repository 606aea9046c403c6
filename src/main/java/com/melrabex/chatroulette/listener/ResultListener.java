package com.melrabex.chatroulette.listener;

/**
 * A result handed back to a screen: a code (0 success) and what came with it.
 */
public interface ResultListener {
    void onResult(int code, Object result);
}
