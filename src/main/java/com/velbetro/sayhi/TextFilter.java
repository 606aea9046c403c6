package com.velbetro.sayhi;

/** Cleans what a player types into the game chat: trimmed, one line. */
public final class TextFilter {

    private TextFilter() {
    }

    public static String filter(String s) {
        return s == null ? "" : s.replace('\n', ' ').trim();
    }
}
