package helper;

import android.app.Activity;

import com.velbetro.sayhi.profile.ProfileMaskSelectActivity;

/**
 * Opens the mask editor once my profile has loaded, or says why not.
 */
public final class ConnectCallback {

    private final Activity activity;

    public ConnectCallback(Activity activity) {
        this.activity = activity;
    }

    void onConnected(int code) {
        ProfileMaskSelectActivity.openEditorOrError(code, activity);
    }
}
