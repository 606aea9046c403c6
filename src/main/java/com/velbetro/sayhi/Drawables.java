package com.velbetro.sayhi;

/** The pictures under the names the link-opened profile screen uses. */
public final class Drawables {
    public static final int extra_button1_icon = R.drawable.extra_button1_icon;
    public static final int extra_button2_icon = R.drawable.extra_button2_icon;
    public static final int level_bg = R.drawable.level_bg;
    public static final int status_bg_alt = R.drawable.status_bg_alt;
    public static final int status_bg_default = R.drawable.status_bg_default;
    public static final int status_icon_alt = R.drawable.status_icon_alt;
    public static final int status_icon_default = R.drawable.status_icon_default;

    private Drawables() {
    }
}
