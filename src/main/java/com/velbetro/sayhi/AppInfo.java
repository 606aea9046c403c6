package com.velbetro.sayhi;

/** The app's version code as the board's requests report it ("h"). */
public final class AppInfo {

    /** No screen in the build sets it yet (the board's main screen is out), so 0. */
    public static int version = 0;

    private AppInfo() {
    }
}
