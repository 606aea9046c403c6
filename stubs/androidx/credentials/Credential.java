// Stand-in for androidx.credentials (see CredentialManager): a credential of some type.
package androidx.credentials;

/** A credential; its type tells which option asks for it. */
public abstract class Credential {
    private final String type;

    protected Credential(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
