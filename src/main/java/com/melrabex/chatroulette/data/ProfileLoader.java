package com.melrabex.chatroulette.data;

import android.app.Activity;

import com.melrabex.chatroulette.base.ResultCallback;
import com.velbetro.sayhi.IMWrap;

import app.ui.widget.ObjectCallback;

/**
 * Loads another user's profile for the link-opened profile screen (not charged); code 0 brings the
 * OthersProfile, on the screen's thread, since the screen binds its views in the callback.
 */
public final class ProfileLoader {

    private ProfileLoader() {
    }

    public static void load(final Activity activity, String id, final ResultCallback callback) {
        IMWrap.getInstance().fetchOthersProfile(activity, id, true, false, 0, new ObjectCallback() {
            @Override
            public void onItem(final int code, final Object item) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(code, item);
                    }
                });
            }
        });
    }
}
