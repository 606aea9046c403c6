package com.velbetro.sayhi;

import android.app.Activity;

import com.facebook.Session;

import java.lang.ref.WeakReference;

/**
 * Another version's names used by the old sign-up screen: its wait dialog and the start of the
 * Facebook sign-in.
 */
public final class ChatDatabase {

    /** The screen whose wait dialog is showing. */
    private static WeakReference<Activity> progressOwner;

    private ChatDatabase() {
    }

    public static void showProgress(Activity a, int textId) {
        progressOwner = new WeakReference<Activity>(a);
        ChatUtils.showProgress(textId, a);
    }

    public static void showProgressDialog(Activity a, int textId) {
        showProgress(a, textId);
    }

    public static void dismissProgress() {
        final Activity a = progressOwner == null ? null : progressOwner.get();
        if (a != null) {
            ChatUtils.dismissProgress(a);
        }
        progressOwner = null;
    }

    /** Opens the Facebook session; the callback is told when its state changes. */
    public static void startFacebookLogin(Activity a, Session.StatusCallback callback) {
        Session.openActiveSession(a, true, callback);
    }
}
