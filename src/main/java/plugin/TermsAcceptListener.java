package plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

/** The user agreed to the terms: remembered, and the dialog closes. */
public final class TermsAcceptListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public TermsAcceptListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("moxi_terms", true).apply();
        dialog.dismiss();
    }
}
