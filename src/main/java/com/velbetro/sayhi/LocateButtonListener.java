package com.velbetro.sayhi;

import android.view.View;

/**
 * The locate button when the map is shown (action 2): sends the map's centre.
 */
class LocateButtonListener implements View.OnClickListener {
    private final LocateActivity activity;
    private final int action;

    LocateButtonListener(LocateActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 2) {
            LocateActivity.confirmLocation(activity);
        }
    }
}
