// Stand-in for googleid (Sign in with Google for Credential Manager), a sign-in service that is not rebuilt: see
// androidx.credentials.CredentialManager; only a test's own signInAs offers a Google account.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

/** Asks Credential Manager for a Google ID token. */
public class GetSignInWithGoogleOption extends CredentialOption {
    private final String serverClientId;

    GetSignInWithGoogleOption(String serverClientId) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL);
        this.serverClientId = serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    /** Builds the option for the app's server client id. */
    public static class Builder {
        private final String serverClientId;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(serverClientId);
        }
    }
}
