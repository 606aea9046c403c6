package com.velbetro.sayhi;

/**
 * What a caller waiting for the call plug-in's permission screen left behind: told the answer
 * (0 granted, else refused) once the screen has it.
 */
public class SharedState {

    public interface Listener {
        void onResult(int result);
    }

    public final Listener listener;

    public SharedState(Listener listener) {
        this.listener = listener;
    }
}
