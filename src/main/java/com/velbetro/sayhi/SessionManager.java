package com.velbetro.sayhi;

import java.util.concurrent.ExecutorService;

/**
 * The session as the contest screens ask for it: signed in or not, and the executor their requests run on.
 */
public final class SessionManager {

    public static final ExecutorService executor = AppConfig.executor;

    private SessionManager() {
    }

    public static boolean isLoggedIn() {
        return ServiceStub.isLoggedIn();
    }
}
