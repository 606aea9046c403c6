package com.velbetro.sayhi;

/** The instant-app module's layouts, as MainActivityInstant names them: the app's own resources. */
final class InstantLayout {

    static final int activity_main = R.layout.instant_main;
    static final int tab_indicator = R.layout.fragment_main_tab_view;
    static final int intro_view = R.layout.instant_intro_view;

    private InstantLayout() {
    }
}
