// Stand-in for androidx.credentials (see CredentialManager): a request for one of several credentials.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

/** The options a get request accepts. */
public class GetCredentialRequest {
    private final List<CredentialOption> options;

    GetCredentialRequest(List<CredentialOption> options) {
        this.options = options;
    }

    public List<CredentialOption> getCredentialOptions() {
        return options;
    }

    /** Builds a request from its options. */
    public static class Builder {
        private final List<CredentialOption> options = new ArrayList<>();

        public Builder addCredentialOption(CredentialOption option) {
            options.add(option);
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(new ArrayList<>(options));
        }
    }
}
