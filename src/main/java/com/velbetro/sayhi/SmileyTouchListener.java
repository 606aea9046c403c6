/*
 * Starts a drag of this row through the adapter's touch helper as soon as the view is touched.
 */
package com.velbetro.sayhi;

import android.view.MotionEvent;
import android.view.View;

class SmileyTouchListener implements View.OnTouchListener {
    private final SmileySettingsActivity.SmileyAdapter adapter;
    private final SmileySettingsActivity.SmileyViewHolder holder;

    SmileyTouchListener(SmileySettingsActivity.SmileyAdapter adapter,
                        SmileySettingsActivity.SmileyViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is consumed. Other actions return false and are left to other handlers.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.adapter.touchHelper.startDrag(this.holder);
            return true;
        }
        return false;
    }
}
