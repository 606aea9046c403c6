package share;

import android.app.Activity;
import android.content.Intent;

/** Shares a text with the app's own chats: the app's share target picks the chat. */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static void shareInApp(Activity activity, String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text).setPackage(activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
