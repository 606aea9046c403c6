package com.velbetro.sayhi.profile;

import android.app.Activity;

/**
 * The school list's click target: holds the school search screen that takes the picked name.
 */
final class SendVideoToBuddyTask implements SetSchoolActivity.SchoolClickListener {

    final Activity activity;

    SendVideoToBuddyTask(Activity activity) {
        this.activity = activity;
    }
}
