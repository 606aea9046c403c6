// Stand-in for androidx.credentials (see CredentialManager): the credential a get request found.
package androidx.credentials;

/** Holds the credential the user picked. */
public class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
