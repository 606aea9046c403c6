package com.velbetro.sayhi;

/** The instant-app module's drawables, as MainActivityInstant names them: the app's own resources. */
final class InstantDrawable {

    static final int nav_background = R.drawable.nav_background;
    static final int header_leaf = R.drawable.header_leaf;

    private InstantDrawable() {
    }
}
