package ee;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import wd.Message2;

/**
 * Opens the author's profile in the app: its start screen takes a pending "vp" (view profile)
 * action with the member's number, as it does for the other plug-ins.
 */
public final class AvatarClickListener implements View.OnClickListener {

    private final Activity activity;
    private final Message2 message;

    public AvatarClickListener(Activity activity, Message2 message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.velbetro.sayhi");
        if (intent == null) {
            return;
        }
        intent.putExtra("chrl.dt5", "vp");
        intent.putExtra("chrl.dt6", message.authorId);
        activity.startActivity(intent);
    }
}
