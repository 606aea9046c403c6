package common.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Sharing of a show's link: to Facebook when its app is there, else through any app that takes text.
 */
public final class ShareUtils {

    /** The public page of a show; the share screens build the same link from the show id. */
    static final String SHOW_LINK = "https://app.example/show?id=";

    private ShareUtils() {
    }

    public static void shareFacebook(Activity activity, String msg, String link) {
        share(activity, "com.facebook.katana", msg, link);
    }

    /** Shares the show's link with its title as the message. */
    public static void shareShow(Activity activity, String showId, String title) {
        share(activity, null, title, SHOW_LINK + showId);
    }

    /** Opens the app named by pkg with the text; without pkg, or when it is missing, a chooser. */
    static void share(Activity activity, String pkg, String msg, String link) {
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, msg == null || msg.isEmpty() ? link : msg + " " + link);
        if (pkg != null) {
            i.setPackage(pkg);
            if (i.resolveActivity(activity.getPackageManager()) == null) i.setPackage(null);
        }
        activity.startActivity(i.getPackage() == null ? Intent.createChooser(i, msg) : i);
    }
}
