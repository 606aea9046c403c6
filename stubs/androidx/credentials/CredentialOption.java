// Stand-in for androidx.credentials (see CredentialManager): what a request asks for.
package androidx.credentials;

/** One kind of credential that a request accepts. */
public abstract class CredentialOption {
    private final String type;

    protected CredentialOption(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
