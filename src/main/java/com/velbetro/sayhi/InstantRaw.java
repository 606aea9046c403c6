package com.velbetro.sayhi;

/** The instant-app module's raw files, as MainActivityInstant names them: the app's own resources. */
final class InstantRaw {

    static final int intro_svg = R.raw.intro_svg;

    private InstantRaw() {
    }
}
