// Stand-in for androidx.credentials (see CredentialManager): a saved credential's answer.
package androidx.credentials;

/** Tells that a credential was saved. */
public class CreateCredentialResponse {
}
