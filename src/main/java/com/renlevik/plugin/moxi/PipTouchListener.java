package com.renlevik.plugin.moxi;

import android.view.MotionEvent;
import android.view.View;

/** A tap on the small video swaps the two feeds. */
final class PipTouchListener implements View.OnTouchListener {

    private final MoxiChatActivity activity;

    PipTouchListener(MoxiChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            MoxiChatActivity.swapFeedsFromEvent(activity, !MoxiChatActivity.isFeedsSwapped(activity));
            v.performClick();
        }
        return true;
    }
}
