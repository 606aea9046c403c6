// Stand-in for androidx.credentials (see CredentialManager): a saved user name and password.
package androidx.credentials;

/** A user name and password. */
public class PasswordCredential extends Credential {
    public static final String TYPE_PASSWORD_CREDENTIAL = "android.credentials.TYPE_PASSWORD_CREDENTIAL";
    private final String id;
    private final String password;

    public PasswordCredential(String id, String password) {
        super(TYPE_PASSWORD_CREDENTIAL);
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
