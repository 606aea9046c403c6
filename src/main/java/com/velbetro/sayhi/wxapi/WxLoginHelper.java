package com.velbetro.sayhi.wxapi;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.security.SecureRandom;

public class WxLoginHelper {

    private static WxLoginHelper instance = null;
    /** The state sent with the last auth request; WXEntryActivity takes only the reply that carries it back. */
    static String sentState;

    public static WxLoginHelper getInstance() {
        if (instance == null) {
            instance = new WxLoginHelper();
        }
        return instance;
    }

    public static void requestWeChatAuth(AppCompatActivity activity, IWXAPI wxApi) {
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, "need to install wechat", Toast.LENGTH_SHORT).show();
            return;
        }

        // which version for the WX app
        int wxSdkVersion = wxApi.getWXAppSupportAPI();

        // Clients reporting a support API below 0x22000001 get a toast and no request is sent.
        if (wxSdkVersion < 0x22000001) {
            Toast.makeText(activity, "need to update wechat", Toast.LENGTH_SHORT).show();
            return;
        }


        // sending request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";

        // random state token sent with the auth request
        final SecureRandom rand = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        final String CCSET = "abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < 20; ++i) {
            sb.append(CCSET.charAt(rand.nextInt(CCSET.length())));
        }

        req.state = sentState = sb.toString();

        wxApi.sendReq(req);
    }
}
