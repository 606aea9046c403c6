package contacts;

import com.ralneno.contactsfinder.ContactsFinderActivity;

/** Tells the screen on its UI thread that a load or invite ended with the given code. */
public class InviteCallback {
    private final ContactsFinderActivity activity;
    private final int code;

    public InviteCallback(ContactsFinderActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    public void onDone() {
        activity.runOnUiThread(() -> ContactsFinderActivity.onInviteDone(activity, code));
    }
}
