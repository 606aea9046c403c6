// Stand-in for androidx.credentials (see CredentialManager): the user cancelled a get request.
package androidx.credentials.exceptions;

/** The user cancelled. */
public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
