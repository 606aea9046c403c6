package common.utils;

import android.app.Activity;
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
        activity.getSharedPreferences("rxs", 0).edit().putInt("phVr", result).apply();
        Log.i("PhoneVerifier", "verification result " + result);
    }

    /** Sends the bind of a verified number off the UI thread. */
    public static void submit(PhoneBindRequest request) {
        lastRequest = request;
        AppConfig.executor.execute(request);
    }

    /** The bind last submitted, whose number and password a successful answer saves. */
    public static PhoneBindRequest getLastRequest() {
        return lastRequest;
    }
}
