package com.velbetro.sayhi;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.melrabex.chatroulette.structs.Group;

import java.util.List;

/**
 * The stored account as the Application and the push service read it before the chat service
 * runs: user id, session, groups, theme and the last message ids.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    public static String getUserId(Context c) {
        return AppPrefs.getHiNo(c);
    }

    /** The session the last login saved (see AppPrefs.saveSessionId). */
    public static String getSessionId(Context c) {
        return c.getSharedPreferences("srmt", Context.MODE_PRIVATE).getString("sId", "");
    }

    /** An account is signed in on this device. */
    public static boolean isLoggedIn(Context c) {
        final String hi = AppPrefs.getHiNo(c);
        return hi != null && hi.length() > 0;
    }

    public static List<Group> loadGroups(Context c) {
        return AppPrefs.loadRecentGroups(c);
    }

    /** The group list is being loaded by the running service. */
    public static boolean isFetchingGroups(Context c) {
        return ServiceStub.isLoggedIn() && ServiceStub.groupList == null;
    }

    public static void saveMessageId(long mid, String from) {
        UserSettings.saveLastMessageId(from, mid);
    }

    /** Keeps the token the last shown push came with. */
    public static void saveToken(Context c, String token) {
        c.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("shown", token).apply();
    }

    /** Loads the notification settings at start. */
    public static void loadPreferences(Context c) {
        ChatNotifier.loadPreferences(c);
    }

    /** The saved night mode (AppCompatDelegate.MODE_NIGHT_*), light by default. */
    public static int getThemeMode(Context c) {
        return c.getSharedPreferences("theme", Context.MODE_PRIVATE).getInt("mode", AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static void applyTheme(Context c, int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
