package com.velbetro.sayhi.ui;

import android.app.Activity;
import android.content.Intent;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

/**
 * The room's other error events ("chrl.aem"): each says to try later.
 */
public final class EventHandler {

    private EventHandler() {
    }

    public static void handle(Activity activity, Intent intent) {
        final int code = intent.getIntExtra("chrl.dt", -1);
        AppUtils.toast(activity, R.string.error_try_later);
    }
}
