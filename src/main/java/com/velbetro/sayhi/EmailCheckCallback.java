package com.velbetro.sayhi;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * A server or file task's answer, handled on the UI thread of the screen that asked. The int picks
 * what is done: 2 shows the sign-up e-mail check (0 free, 1451 taken) beside the field of
 * FirstTimeNewUserActivity; 5 tells the video capture screen that its video was saved.
 */
public class EmailCheckCallback extends ITaskCallback.Stub {
    private final Object owner;
    private final int action;

    public EmailCheckCallback(FirstTimeNewUserActivity activity, int action) {
        this.owner = activity;
        this.action = action;
    }

    public EmailCheckCallback(Fragment fragment, int action) {
        this.owner = fragment;
        this.action = action;
    }

    @Override
    public void notifyTask(final int code, final String message) {
        final Activity activity = owner instanceof Fragment ? ((Fragment) owner).getActivity() : (Activity) owner;
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action == 2) {
                    FirstTimeNewUserActivity.showEmailStatus((FirstTimeNewUserActivity) activity, code);
                } else if (action == 5 && code == 0) {
                    Toast.makeText(activity, R.string.saved_to_local, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
