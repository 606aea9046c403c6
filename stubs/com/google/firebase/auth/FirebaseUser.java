// Stand-in for firebase-auth (com.google.firebase.auth), which no registry serves: a signed-in user.
package com.google.firebase.auth;

/** The user that a phone sign-in verified. */
public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
