package com.velbetro.sayhi;

/** The animations under the names the link-opened profile screen uses. */
public final class Anims {
    public static final int highlight = R.anim.highlight;

    private Anims() {
    }
}
