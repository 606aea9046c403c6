/*
 * Headless entry activity that never shows a screen. It loads native libraries, and if that fails
 * it shows a not-supported toast and closes. Otherwise, an intent whose action is the startservice
 * action starts RTCService with the rtc2 action. The activity finishes on every path.
 */
package com.renlevik.plugin.moxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import locale.LanguageHelper;

public class MyLauncherActivity extends Activity {

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The saved locale is applied after super, once the base context this method receives is
        // attached.
        LanguageHelper.applyLocale(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            MoxiMainActivity.loadNativeLibs(this);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            try {
                AppUtils.showToast(R.string.error_feature_not_supported, this);
            } catch (Exception ignored) {
            }
            try {
                finish();
            } catch (Exception ignored) {
            }
            return;
        }

        Intent i = getIntent();
        if (i == null) {
            finish();
            return;
        }
        String action = i.getAction();
        if (action == null) {
            finish();
            return;
        }
        // A failing startService is only logged, so the finish below still runs.
        try {
            if (action.equals("com.renlevik.plugin.moxi.startservice")) {
                i = new Intent(this, RTCService.class);
                i.setAction("com.renlevik.plugin.moxi.rtc2");
                this.startService(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
