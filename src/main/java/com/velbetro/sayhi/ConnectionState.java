package com.velbetro.sayhi;

import android.content.Context;

import com.melrabex.chatroulette.structs.AgeUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.ui.widget.Executable;

/**
 * The connection and account state that another version's screens read. Where ServiceStub keeps
 * the same state (session, points, executor, ids, flags) the callers read ServiceStub itself; this
 * class holds the rest and answers the connection questions from ServiceStub.
 */
public final class ConnectionState {

    /** loginState while no login or sign-up is running. */
    public static final int loginStateIdle = 0;
    public static int loginState = loginStateIdle;

    /** The connection state now and when a screen last looked (LocateActivity compares them). */
    public static int state;
    public static int previousState;

    /** The signed-in member's age and country details, once loaded. */
    public static AgeUtils user;
    public static AgeUtils ageInfo;

    /** Until when the photo verification holds (server time, ms). */
    public static long verifiedUntil;

    /** Crystals the member holds (show tips). */
    public static long myCrystals;

    /** Files being downloaded now, so one file is fetched once. */
    public static final Set<String> loadingPaths = Collections.synchronizedSet(new HashSet<String>());

    private ConnectionState() {
    }

    /** Signed in to the server (a session is held). */
    public static boolean isConnected() {
        return ServiceStub.isLoggedIn();
    }

    public static boolean isOnline() {
        return ServiceStub.isLoggedIn();
    }

    /** Runs r on the service's executor now when signed in, else once the sign-in completes. */
    public static void runWhenOnline(final Runnable r) {
        if (ServiceStub.isLoggedIn()) {
            ServiceStub.executor.execute(r);
        } else {
            IMWrap.getInstance().setPendingCallback(new Executable() {
                @Override
                public void execute() {
                    ServiceStub.executor.execute(r);
                }
            });
        }
    }

    /** Takes the points balance a reply carried. */
    public static void updatePoints(Context context, int points, long time) {
        ServiceStub.points = points;
    }
}
