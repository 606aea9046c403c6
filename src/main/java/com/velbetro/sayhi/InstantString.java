package com.velbetro.sayhi;

/** The instant-app module's strings, as MainActivityInstant names them: the app's own resources. */
final class InstantString {

    static final int drawer_title = R.string.drawer_title;

    private InstantString() {
    }
}
