package match;

import android.app.Activity;

import org.json.JSONObject;

import java.io.File;

import model.UserProfile;

/** Reads the partner's profile that the match sends (a buddy item in JSON), and where avatars are kept. */
public final class ProfileHelper {

    private ProfileHelper() {
    }

    /** The profile, or null when the text is no profile. */
    public static UserProfile parseProfile(Activity activity, String json) {
        try {
            return UserProfile.fromJson(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The folder the avatars are fetched into: the plug-in's cache folder (the one the screen looks in first)
     * when the plug-in has one, else the app's.
     */
    public static File getAvatarDir() {
        return core.AppConfig.cacheDir != null ? core.AppConfig.cacheDir : new File(com.velbetro.sayhi.AppConfig.cacheDir);
    }
}
