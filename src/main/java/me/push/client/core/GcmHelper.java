package me.push.client.core;

import android.content.Context;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.RegisterTask;

import common.utils.TokenUtils;

/**
 * The push registration as the home screen sees it: the stored push token, and sending it to
 * the server again for the current session.
 */
public final class GcmHelper {

    private GcmHelper() {
    }

    /** The stored push token, or null when none has been received yet. */
    public static String getRegistrationId(Context context) {
        final String token = TokenUtils.getToken(context);
        return token == null || token.length() < 2 ? null : token;
    }

    /**
     * Registers the token with the server for this session, as a fresh token is registered
     * (RegisterTask action 7); attempt counts earlier tries and is 0 for the first.
     */
    public static void updateRegistration(Context context, String regId, int attempt) {
        AppConfig.executor.execute(new RegisterTask(7, context, regId));
    }
}
