// Stand-in for firebase-auth (com.google.firebase.auth), which no registry serves. Sign-in is not rebuilt: no user
// is signed in unless a test's own call to signInAs gives one.
package com.google.firebase.auth;

/** The Firebase sign-in state of the app. */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Whether the link is an e-mail sign-in link (one carrying mode=signIn and its one-time code). */
    public boolean isSignInWithEmailLink(String link) {
        return link != null && link.contains("mode=signIn") && link.contains("oobCode=");
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** For tests only: makes this phone-verified user the signed-in one; null uid signs out. */
    public static synchronized void signInAs(String uid, String phoneNumber) {
        INSTANCE.currentUser = uid == null ? null : new FirebaseUser(uid, phoneNumber);
    }
}
