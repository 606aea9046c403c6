package helper;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.profile.ProfileViewController;

/**
 * Loads my profile from the server before a screen that needs it; the callback gets the load's
 * code.
 */
public final class ConnectHelper {

    private ConnectHelper() {
    }

    public static void connect(FragmentActivity activity, ConnectCallback callback, boolean force) {
        ProfileViewController.fetchMyProfile(activity, force, (code, item) ->
                activity.runOnUiThread(() -> callback.onConnected(code)));
    }
}
