// Stand-in for androidx.credentials (see CredentialManager): a password to save.
package androidx.credentials;

/** Asks to save a user name and password. */
public class CreatePasswordRequest {
    private final String id;
    private final String password;

    public CreatePasswordRequest(String id, String password) {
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
