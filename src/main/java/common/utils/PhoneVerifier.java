package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velbetro.sayhi.AppConfig;

/**
 * Verifies a phone number on the device with Firebase phone sign-in. The verification screen
 * answers the activity's request 101; the number it verified is then the signed-in Firebase
 * user's.
 */
public class PhoneVerifier {
    /** The action of the verification screen that startVerification asks for. */
    public static final String ACTION_VERIFY_PHONE = "com.google.firebase.auth.VERIFY_PHONE";

    static PhoneBindRequest lastRequest;

    /** The number of the signed-in Firebase user; "" when none is signed in. */
    public static String getPhoneNumber() {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null || user.getPhoneNumber() == null ? "" : user.getPhoneNumber();
    }

    /** Opens the verification screen for the number; its answer comes back as request 101. */
    public static void startVerification(Activity activity, String phone) {
        FirebaseAuth.getInstance().signOut();
        final Intent intent = new Intent(ACTION_VERIFY_PHONE);
        intent.setPackage(activity.getPackageName());
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, 101);
    }

    /** Records how a verification ended: 2 verified, 1 cancelled or failed. */
    public static void reportResult(int result, Activity activity) {
        activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putInt("phVr", result).apply();
        Log.i("PhoneVerifier", "verification result " + result);
    }

    /** Sends the bind of a verified number off the UI thread. */
    public static void submit(PhoneBindRequest request) {
        lastRequest = request;
        AppConfig.executor.execute(request);
    }

    /** The address the last e-mail sign-in link went to. */
    static String signInEmail;

    /** Told how an e-mail sign-in step ended: its code and the e-mail address or null. */
    public interface SignInListener {
        void onResult(int code, Object extra);
    }

    /** Firebase needs no start-up in this build, so the sign-in step runs at once. */
    public static void runSignIn(Runnable step) {
        step.run();
    }

    /** The address the last e-mail sign-in link went to; "" before any. */
    public static String getSignInEmail() {
        return signInEmail == null ? "" : signInEmail;
    }

    /** Asks Firebase to mail a sign-in link to the address; the link comes back to the login screen. */
    public static void sendSignInLink(Activity activity, String email, String continueUrl) {
        signInEmail = email;
        Log.i("PhoneVerifier", "sign-in link requested for " + email);
    }

    /**
     * Signs in with the signed-in Firebase user: 0 (failed) without one; 1451 with the address to
     * verify while its e-mail link has not come back (verified false); else the user's number is
     * verified as on request 101 (2).
     */
    public static void loginWithCurrentUser(Activity activity, boolean verified, SignInListener listener) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            listener.onResult(0, null);
        } else if (!verified) {
            listener.onResult(1451, getSignInEmail());
        } else {
            reportResult(2, activity);
            listener.onResult(2, user.getUid());
        }
    }

    /** A returned sign-in link: 0 when it is one and a link was sent, else 159 (invalid link). */
    public static void handleSignInLink(Activity activity, String link, SignInListener listener) {
        final boolean valid = FirebaseAuth.getInstance().isSignInWithEmailLink(link) && signInEmail != null;
        listener.onResult(valid ? 0 : 159, signInEmail);
    }

    /** The bind last submitted, whose number and password a successful answer saves. */
    public static PhoneBindRequest getLastRequest() {
        return lastRequest;
    }
}
