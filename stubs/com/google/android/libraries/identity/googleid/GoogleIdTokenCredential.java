// Stand-in for googleid (see GetSignInWithGoogleOption): a signed-in Google account.
package com.google.android.libraries.identity.googleid;

import android.net.Uri;

import androidx.credentials.Credential;

/** A Google account's e-mail (id), ID token (a JWT), name and picture. */
public class GoogleIdTokenCredential extends Credential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private final String id;
    private final String idToken;
    private final String displayName;
    private final Uri profilePictureUri;

    public GoogleIdTokenCredential(String id, String idToken, String displayName, Uri profilePictureUri) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL);
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.profilePictureUri = profilePictureUri;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getProfilePictureUri() {
        return profilePictureUri;
    }
}
