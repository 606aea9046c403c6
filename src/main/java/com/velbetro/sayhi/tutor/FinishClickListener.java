/*
 * Click handler that closes the tutor activity; the adapter sets it only on the last page's start
 * button.
 */
package com.velbetro.sayhi.tutor;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final TutorActivity activity;

    FinishClickListener(TutorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
