// Stand-in for the TikTok OpenSDK (com.bytedance.sdk.open.tiktok), which no registry serves. Sign-in is not rebuilt:
// authorize sends the app's callback activity a "cancelled" answer unless a test's own call to signInAs gave it an
// auth code; handleIntent reads that answer back.
package com.bytedance.sdk.open.tiktok.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;

/** The TikTok API object of one activity. */
public class TikTokOpenApi {
    static final String EXTRA_ERROR = "tiktok.errorCode";
    static final String EXTRA_CODE = "tiktok.authCode";
    static final String EXTRA_STATE = "tiktok.state";
    private static String testAuthCode;

    private final Activity activity;
    private final TikTokOpenConfig config;

    public TikTokOpenApi(Activity activity, TikTokOpenConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /** For tests only: the next sign-ins answer this auth code; null makes them cancelled again. */
    public static void signInAs(String authCode) {
        testAuthCode = authCode;
    }

    /** Starts the app's callback activity (callerLocalEntry, default tiktokapi.TikTokEntryActivity) with the answer. */
    public boolean authorize(Authorization.Request request) {
        if (config == null) return false;
        final String entry = request.callerLocalEntry != null ? request.callerLocalEntry : "tiktokapi.TikTokEntryActivity";
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(), activity.getPackageName() + "." + entry));
        intent.putExtra(EXTRA_ERROR, testAuthCode != null ? 0 : -2);
        intent.putExtra(EXTRA_CODE, testAuthCode);
        intent.putExtra(EXTRA_STATE, request.state);
        activity.startActivity(intent);
        return true;
    }

    /** Reads an answer from a callback intent; an intent without one goes to onErrorIntent. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR)) {
            handler.onErrorIntent(intent);
            return false;
        }
        final Authorization.Response response = new Authorization.Response();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        response.authCode = intent.getStringExtra(EXTRA_CODE);
        response.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(response);
        return true;
    }
}
