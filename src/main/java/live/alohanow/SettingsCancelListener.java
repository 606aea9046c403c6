package live.alohanow;

import android.app.Activity;
import android.content.DialogInterface;

/** "Cancel" on the permission-refused notice: without the microphone the match can't run, so the screen closes. */
final class SettingsCancelListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    SettingsCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
