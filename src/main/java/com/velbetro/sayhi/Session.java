package com.velbetro.sayhi;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/** The signed-in user as the game screens read it, and the executor they bind on. */
public final class Session {
    public static final ExecutorService executor = AppConfig.executor;
    public static String hashId = IMWrap.getUserId();
    public static String name = "";
    public static String avatarUrl;
    public static int gender;
    public static long userNumber;

    private Session() {
    }

    /** Reads the signed-in user again (a game screen does it as it opens). */
    public static void load(Context context) {
        hashId = AccountUtils.getUserId(context);
        name = AppPrefs.getDisplayName(context);
        avatarUrl = AppPrefs.getAvatarUrl(context);
    }

    public static boolean isOnline() {
        return ServiceStub.isLoggedIn();
    }
}
