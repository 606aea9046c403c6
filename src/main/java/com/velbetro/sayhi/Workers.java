package com.velbetro.sayhi;

import java.util.concurrent.ExecutorService;

/** The worker threads the game screens hand slow work to: the app's own executor. */
public final class Workers {
    public static final ExecutorService executor = AppConfig.executor;

    private Workers() {
    }
}
