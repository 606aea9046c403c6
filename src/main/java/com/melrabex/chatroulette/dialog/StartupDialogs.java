package com.melrabex.chatroulette.dialog;

import com.velbetro.sayhi.Chatroulette;
import com.velbetro.sayhi.IMWrap;

/**
 * What the older home shows while it starts: the wait until the login is through.
 */
public final class StartupDialogs {

    /** The home's id of its login wait (UpdateProgressDialog). */
    private static final int D_BEGIN_UPDATE = 1202;

    private StartupDialogs() {
    }

    public static void showIfNeeded(Chatroulette activity) {
        if (!IMWrap.getInstance().isLoggedIn()) {
            activity.showDialog(D_BEGIN_UPDATE);
        }
    }
}
