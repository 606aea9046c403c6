package com.velbetro.sayhi;

import android.app.Activity;

import com.melrabex.chatroulette.structs.Buddy;

import common.utils.AppUtils;

/**
 * Checks a screen makes before it asks the server for something.
 */
public final class Prefs {

    private Prefs() {
    }

    /**
     * True when the network is up and the account is signed in; otherwise the user is told why
     * and false is returned. The buddy, when given, must not be blocked.
     */
    public static boolean checkAvailable(Activity a, Buddy buddy) {
        if (!AppUtils.isNetworkAvailable(a)) {
            AppUtils.showToast(R.string.error_network_not_available, a);
            return false;
        }
        if (!ServiceStub.isLoggedIn()) {
            AppUtils.showToast(R.string.error_try_later, a);
            return false;
        }
        return buddy == null || !IMWrap.getInstance().isInBlockedSet(buddy.getId());
    }

    /** The signed-in user's id, name, picture and age, as the last login stored them (AppPrefs). */
    public static String getUserId(android.content.Context c) {
        return AppPrefs.getHiNo(c);
    }

    public static String getNickname(android.content.Context c) {
        return AppPrefs.getDisplayName(c);
    }

    public static String getAvatar(android.content.Context c) {
        return AppPrefs.getAvatarUrl(c);
    }

    public static int getAge(android.content.Context c) {
        com.melrabex.chatroulette.structs.MyProfile p = AppPrefs.getMyProfile(c);
        try {
            return p == null ? 0 : Integer.parseInt(p.getAge());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
