package com.velbetro.sayhi;

/** The instant-app module's ids, as MainActivityInstant names them: the app's own resources. */
final class InstantId {

    static final int drawer_layout = R.id.drawer_layout;
    static final int header_image = R.id.header_image;
    static final int intro_container = R.id.intro_container;
    static final int intro_view = R.id.intro_view;
    static final int nav_header = R.id.nav_header;
    static final int nav_open_site = R.id.nav_open_site;
    static final int nav_view = R.id.nav_view;
    static final int pager = R.id.pager;
    static final int sliding_tabs = R.id.sliding_tabs;
    static final int toolbar = R.id.toolbar;

    private InstantId() {
    }
}
