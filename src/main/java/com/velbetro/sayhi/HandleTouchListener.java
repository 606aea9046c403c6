package com.velbetro.sayhi;

import android.view.MotionEvent;
import android.view.View;

/** Pressing a row's drag handle starts dragging that row (the smiley packages' order). */
class HandleTouchListener implements View.OnTouchListener {
    private final SmileySettingsActivity.SmileyAdapter adapter;
    private final SmileySettingsActivity.SmileyViewHolder holder;

    HandleTouchListener(SmileySettingsActivity.SmileyAdapter adapter,
                        SmileySettingsActivity.SmileyViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            adapter.touchHelper.startDrag(holder);
        }
        return false;
    }
}
