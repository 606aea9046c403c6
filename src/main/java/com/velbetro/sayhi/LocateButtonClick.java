package com.velbetro.sayhi;

import android.view.View;

/**
 * The locate button of the map-less picker (action 2): sends the known or geocoded position.
 */
class LocateButtonClick implements View.OnClickListener {
    private final LocateActivity activity;
    private final int action;

    LocateButtonClick(LocateActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 2) {
            LocateActivity.confirmSelectedLocation(activity);
        }
    }
}
