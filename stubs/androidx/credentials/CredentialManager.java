// Stand-in for androidx.credentials (Credential Manager), a sign-in service that is not rebuilt: no account is offered
// unless a test's own call to signInAs gives one, so a request answers "cancelled"; saved passwords are kept in memory.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Gets and saves the user's sign-in credentials. */
public class CredentialManager {
    private static final List<Credential> offered = new ArrayList<>();

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    /** For tests only: the next requests find this credential; null offers none again. */
    public static synchronized void signInAs(Credential credential) {
        offered.clear();
        if (credential != null) offered.add(credential);
    }

    /** Answers with the first offered credential of a type the request asks for, else "cancelled". */
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        Credential found = null;
        synchronized (CredentialManager.class) {
            for (Credential c : offered) {
                for (CredentialOption o : request.getCredentialOptions()) {
                    if (found == null && o.getType().equals(c.getType())) found = c;
                }
            }
        }
        final Credential answer = found;
        executor.execute(() -> {
            if (answer != null) callback.onResult(new GetCredentialResponse(answer));
            else callback.onError(new GetCredentialCancellationException("cancelled"));
        });
    }

    /** A saved password is offered to later password requests. */
    public void createCredentialAsync(Context context, CreatePasswordRequest request,
                                      CancellationSignal cancellationSignal, Executor executor,
                                      CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        synchronized (CredentialManager.class) {
            offered.add(new PasswordCredential(request.getId(), request.getPassword()));
        }
        executor.execute(() -> callback.onResult(new CreateCredentialResponse()));
    }
}
