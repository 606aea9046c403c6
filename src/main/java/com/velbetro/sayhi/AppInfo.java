package com.velbetro.sayhi;

/** The app's version code as the board's requests report it ("h"). */
public final class AppInfo {

    /** Nothing sets it (the board's home does not either), so 0. */
    public static int version = 0;

    private AppInfo() {
    }
}
