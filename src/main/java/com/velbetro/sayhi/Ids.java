package com.velbetro.sayhi;

/** The view ids under the names the link-opened profile screen uses. */
public final class Ids {
    public static final int ad_text = R.id.ad_text;
    public static final int age_text = R.id.age_text;
    public static final int avatar_container = R.id.avatar_container;
    public static final int avatar_image = R.id.avatar_image;
    public static final int badge_image = R.id.badge_image;
    public static final int chat_button = R.id.chat_button;
    public static final int chat_glow = R.id.chat_glow;
    public static final int cover_image = R.id.cover_image;
    public static final int cover_panel = R.id.cover_panel;
    public static final int detail1 = R.id.detail1;
    public static final int detail10 = R.id.detail10;
    public static final int detail11 = R.id.detail11;
    public static final int detail12 = R.id.detail12;
    public static final int detail13 = R.id.detail13;
    public static final int detail14 = R.id.detail14;
    public static final int detail15 = R.id.detail15;
    public static final int detail16 = R.id.detail16;
    public static final int detail17 = R.id.detail17;
    public static final int detail18 = R.id.detail18;
    public static final int detail19 = R.id.detail19;
    public static final int detail2 = R.id.detail2;
    public static final int detail20 = R.id.detail20;
    public static final int detail21 = R.id.detail21;
    public static final int detail22 = R.id.detail22;
    public static final int detail23 = R.id.detail23;
    public static final int detail24 = R.id.detail24;
    public static final int detail25 = R.id.detail25;
    public static final int detail3 = R.id.detail3;
    public static final int detail4 = R.id.detail4;
    public static final int detail5 = R.id.detail5;
    public static final int detail6 = R.id.detail6;
    public static final int detail7 = R.id.detail7;
    public static final int detail8 = R.id.detail8;
    public static final int detail9 = R.id.detail9;
    public static final int distance_text = R.id.distance_text;
    public static final int extra_button1 = R.id.extra_button1;
    public static final int extra_button2 = R.id.extra_button2;
    public static final int extra_buttons = R.id.extra_buttons;
    public static final int group_count = R.id.group_count;
    public static final int group_entry = R.id.group_entry;
    public static final int group_image = R.id.group_image;
    public static final int group_label = R.id.group_label;
    public static final int id_text = R.id.id_text;
    public static final int level_text = R.id.level_text;
    public static final int name_text = R.id.name_text;
    public static final int online_text = R.id.online_text;
    public static final int photo_container = R.id.photo_container;
    public static final int scroll_view = R.id.scroll_view;
    public static final int section1 = R.id.section1;
    public static final int section2 = R.id.section2;
    public static final int section3 = R.id.section3;
    public static final int section4 = R.id.section4;
    public static final int status_text = R.id.status_text;
    public static final int sub_container = R.id.sub_container;
    public static final int toolbar = R.id.toolbar;
    public static final int voice_duration_text = R.id.voice_duration_text;

    private Ids() {
    }
}
