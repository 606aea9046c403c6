package com.velbetro.sayhi;

import android.app.Activity;

/**
 * Background work of the reply screens, the action picking which: 8 sends the text typed in a
 * direct reply to the buddy named in the screen's "chrl.dt" extra ("id_..._...").
 */
final class SwitchRunnable implements Runnable {

    private final int action;
    private final Activity activity;
    private final String text;

    SwitchRunnable(int action, Activity activity, String text) {
        this.action = action;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        if (action == 8) {
            final String info = activity.getIntent().getStringExtra("chrl.dt");
            if (info != null && info.indexOf('_') > 0 && text != null && text.trim().length() > 0) {
                IMWrap.getInstance().sendText(info.substring(0, info.indexOf('_')), text, false, true, null);
            }
        }
    }
}
