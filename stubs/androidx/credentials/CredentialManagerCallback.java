// Stand-in for androidx.credentials (see CredentialManager): the answer to a request.
package androidx.credentials;

/** Told the result or the error of a Credential Manager request. */
public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
