package com.velbetro.sayhi;

/** The texts under the names the link-opened profile screen uses. */
public final class Strings {
    public static final int anonymous = R.string.anonymous;
    public static final int groups = R.string.groups;
    public static final int not_set = R.string.not_set;
    public static final int unavailable = R.string.unavailable;

    private Strings() {
    }
}
