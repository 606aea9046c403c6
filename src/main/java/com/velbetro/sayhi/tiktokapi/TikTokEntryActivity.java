/*
 * Receives the result of TikTok login, trades the authorization code for an open id and access
 * token, fetches the user's profile and posts it as a sticky AuthEvent. onCreate hands the
 * launching intent to the SDK, which calls back onResp on this handler. onResp filters out
 * failures on the main thread and moves the network work to TrackingInstant.executor.
 * handleAuthResponse dismisses the progress shown in onResp and finishes the activity whether the
 * exchange succeeds, returns a non-zero code or throws.
 */
package com.velbetro.sayhi.tiktokapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.ui.AuthEvent;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.ChatUtils;

import common.utils.MediaUtils;
import common.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TikTokEntryActivity extends Activity implements IApiEventHandler {

    TikTokOpenApi tikTokApi;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaUtils.setDimAmount(this, 0.25f);
        tikTokApi = TikTokOpenApiFactory.create(this);
        // handleIntent parses the intent and dispatches to onReq, onResp or onErrorIntent on this
        // handler.
        tikTokApi.handleIntent(getIntent(), this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {}

    @Override
    public final void onResp(final BaseResp baseResp) {
        if (baseResp instanceof Authorization.Response) {
            Authorization.Response authorizationResponse = (Authorization.Response) baseResp;
            // A non-zero error code is treated as failure: show a toast, then close.
            if (authorizationResponse.errorCode != 0) {
                AppUtils.showToast(R.string.error_try_later, this);
                finish();
                return;
            }

            // With no code there is nothing to exchange, so the activity closes without a message.
            if (TextUtils.isEmpty(authorizationResponse.authCode)) {
                finish();
                return;
            }
            ChatUtils.showProgress(R.string.please_wait, this);
            // Both network requests run off the main thread; the activity is passed in so the
            // worker can dismiss the progress and finish it.
            TrackingInstant.executor.execute(() -> handleAuthResponse(this, authorizationResponse));
        }
    }

    public static void handleAuthResponse(TikTokEntryActivity activity, Authorization.Response authorizationResponse) {
        try {
            TikTokAuthRequest request = new TikTokAuthRequest(authorizationResponse);
            // A result of 0 marks success. The server reply carries the open id under "d" and the
            // access token under "k"; getString throws if either is missing, which lands in the
            // catch.
            if (request.getJSONResult() == 0) {
                String openId = request.response.getString("d");
                String accessToken = request.response.getString("k");

                JSONObject json = new TikTokUserInfoRequest(openId, accessToken).getJSON(12000);
                json = json.getJSONObject("data");

                ChatUtils.dismissProgress(activity);

                String avatarUrl = json.optString("avatar_larger", "");
                avatarUrl = avatarUrl.replace("\\u0026", "&");
                if (TextUtils.isEmpty(avatarUrl)) {
                    avatarUrl = json.optString("avatar", "");
                    avatarUrl = avatarUrl.replace("\\u0026", "&");
                }
                String userName = json.optString("display_name", "");
                userName = userName.replace("\\u0026", "&");
                // Array order matters: TransparentLauncherActivity reads indexes 0, 1 and 3.
                // Posting sticky keeps the event until a subscriber registers and removes it.
                AuthEvent event = new AuthEvent(6, new String[] {openId, accessToken, avatarUrl, userName});
                EventBus.getDefault().postSticky(event);
                activity.finish();
            } else {
                ChatUtils.dismissProgress(activity);
                AppUtils.showToast(R.string.error_try_later, activity);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChatUtils.dismissProgress(activity);
            AppUtils.showToast(R.string.error_try_later, activity);
            activity.finish();
        }
    }

    @Override
    public final void onErrorIntent(Intent intent) {
        Toast.makeText(this, "Intent Error", Toast.LENGTH_LONG).show();
    }
}
