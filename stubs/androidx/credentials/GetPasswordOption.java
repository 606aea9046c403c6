// Stand-in for androidx.credentials (see CredentialManager): asks for a saved password.
package androidx.credentials;

import java.util.Set;

/** Asks for a saved password, of the given users when the set is not empty. */
public class GetPasswordOption extends CredentialOption {
    public GetPasswordOption(Set<String> allowedUserIds) {
        super(PasswordCredential.TYPE_PASSWORD_CREDENTIAL);
    }
}
