package com.velbetro.sayhi;

/** The layouts under the names the link-opened profile screen uses; its profile_others is that screen's own layout. */
public final class Layouts {
    public static final int profile_others = R.layout.profile_others_instant;

    private Layouts() {
    }
}
