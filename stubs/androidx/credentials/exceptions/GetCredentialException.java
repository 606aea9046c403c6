// Stand-in for androidx.credentials (see CredentialManager): a get request that failed.
package androidx.credentials.exceptions;

/** A get request found no credential. */
public class GetCredentialException extends Exception {
    public GetCredentialException(String message) {
        super(message);
    }
}
