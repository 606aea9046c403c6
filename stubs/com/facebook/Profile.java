// Stand-in for the Facebook SDK 4.x signed-in profile, which the served facebook-android-sdk 3.23.1 lacks. Sign-in is
// not rebuilt: there is no current profile unless a test's own call to setCurrentProfile gives one.
package com.facebook;

import android.net.Uri;

/** The signed-in Facebook user's id, name and picture. */
public final class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The address of the user's picture in the given size. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
