/*
 * Touch listener for the text field: a press closes the controller's smiley panel if it is
 * showing, and returning false lets the field still handle the touch.
 */
package com.velbetro.sayhi.chatview;

import android.view.MotionEvent;
import android.view.View;

class RecordTouchListener2 implements View.OnTouchListener {

    final ChatRecordController owner;

    RecordTouchListener2(ChatRecordController controller) {
        this.owner = controller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_DOWN
                && owner.inputHelper.isShowing()) {
            owner.inputHelper.toggle();
        }
        return false;
    }
}
