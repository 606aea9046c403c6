package com.velbetro.sayhi;

/** The picture address of a user who has set none: the server's default picture for the gender. */
public final class AvatarUrls {

    private AvatarUrls() {
    }

    public static String forUser(String id, int gender) {
        return AppConfig.server("http://r.chatapp.example/") + "avatar/" + (gender == 1 ? "f" : "m") + "/" + id;
    }
}
