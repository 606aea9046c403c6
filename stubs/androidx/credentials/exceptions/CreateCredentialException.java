// Stand-in for androidx.credentials (see CredentialManager): a save that failed.
package androidx.credentials.exceptions;

/** A credential was not saved. */
public class CreateCredentialException extends Exception {
    public CreateCredentialException(String message) {
        super(message);
    }
}
