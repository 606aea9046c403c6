package com.melrabex.chatroulette.callback;

/**
 * Called back when a load finishes: flags 0 is success, arg the loaded data (or null).
 */
public interface UpdateListener {

    void onUpdate(int flags, Object arg);
}
